-- 外业核查中 (p05) of 补充耕地立项/验收 (pm-BCGDLX, pm-BCGDYS) can no longer be refused to p06 (外业核查未通过, as
-- V15_1 had it): the field results move the project on, and the county reviewer refuses at p2.
UPDATE tb_zbph_process_model SET f_detail = replace(f_detail,
  '"enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p06", "refusedStateStr": "外业核查未通过"}',
  '"enableOpers": ["pass"], "disableOpers": [], "displayOpers": []}]}')
 WHERE f_id IN ('pm-BCGDLX', 'pm-BCGDYS');
