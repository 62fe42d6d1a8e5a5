-- Corrections (issue 15) to the workflow seed of V5_2.
-- 补充耕地立项/验收 (pm-BCGDLX, pm-BCGDYS): data verification comes first (p0 pass, tag null or {"type":"cy"} ->
-- p01, which the scheduler passes or refuses to p02); the verified project waits at the new county step p03
-- (数据查验通过), from which the clerk sends it to the field check by passing with tag
-- {"type":"wy","isReuse":false}: the step's after-pass listener (立项外业核查 / 验收外业核查, the model's push
-- class) pushes it to the GTY gateway, and it waits at p05 (外业核查中, biz.config.xfsbcgd*.process.wy) until
-- the field results pass it on or the county refuses it to p06; then county (p2) and city (p3) review. 验收's
-- ledger entry (验收成果入库) stays on the city's pass.
UPDATE tb_zbph_process_model SET f_detail = replace(f_detail, '{"processState": "p05"',
  '{"processState": "p03", "processStateStr": "数据查验通过", "checkState": "p03", "checkStateStr": "数据查验通过", "relatedRoles": ["xjjb"], "relateStates": ["p03"], "taskListeners": [{"className": "'
  || CASE f_id WHEN 'pm-BCGDLX' THEN '立项外业核查' ELSE '验收外业核查' END
  || '", "invokeType": "after", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": ["pass"], "disableOpers": [], "displayOpers": []}]}, {"processState": "p05"')
 WHERE f_id IN ('pm-BCGDLX', 'pm-BCGDYS');

-- 图斑入库 (pm-FLTBRK, pm-SJTCTBRK): the grade check 图斑入库耕地等级校验 runs before the county's submission at p0.
UPDATE tb_zbph_process_model SET f_detail = replace(f_detail, '"taskListeners": [{"className": "图斑入库创建查验任务"',
  '"taskListeners": [{"className": "图斑入库耕地等级校验", "invokeType": "before", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}, {"className": "图斑入库创建查验任务"')
 WHERE f_id IN ('pm-FLTBRK', 'pm-SJTCTBRK');

-- 已完成 (p51) of every model carries no role: finished records leave the to-do lists and show among the done ones.
UPDATE tb_zbph_process_model SET f_detail = replace(f_detail,
  '"relatedRoles": ["sjsh"], "relateStates": ["p51"]', '"relatedRoles": [], "relateStates": ["p51"]');

INSERT INTO tb_zbph_process_processstate_dict (f_id, f_processstate, f_processstatestr) VALUES ('ps-p03', 'p03', '数据查验通过');
INSERT INTO tb_zbph_process_checkstate_dict (f_id, f_checkstate, f_checkstatestr) VALUES ('cs-p03', 'p03', '数据查验通过');
INSERT INTO tb_zbph_process_listener_dict (f_id, f_name, f_classname) VALUES
 ('pl-16', '立项外业核查', 'com.garralin.zbph.biz.service.xfsbcgdlx.impl.XfsbcgdLxManageServiceImpl'),
 ('pl-17', '验收外业核查', 'com.garralin.zbph.biz.service.xfsbcgdys.impl.XfsbcgdYsManageServiceImpl');
