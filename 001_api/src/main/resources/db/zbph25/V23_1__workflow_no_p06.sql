-- Since V22_1 no record of 补充耕地立项/验收 (pm-BCGDLX, pm-BCGDYS) reaches p06 and no step names it: p0 no longer
-- relates it, so that the models' state lists hold only states that they name.
UPDATE tb_zbph_process_model SET f_detail = replace(f_detail,
  '"relateStates": ["p0", "p02", "p06", "p21", "p31"]', '"relateStates": ["p0", "p02", "p21", "p31"]')
 WHERE f_id IN ('pm-BCGDLX', 'pm-BCGDYS');
