-- Workflow seed rows (issue 5): process groups and one enabled model per group, roles of the
-- user service stand-in (xjjb, xjsh, sjsh, admin), state/check-state/role dictionaries and the
-- step-listener dictionary.

INSERT INTO tb_zbph_process_group (f_id, f_code, f_name, f_order) VALUES
 ('pg-FNCK', 'FNCK', '占用出库', 1),
 ('pg-FLTBRK', 'FLTBRK', '图斑入库', 2),
 ('pg-SJTCTBRK', 'SJTCTBRK', '市级调出图斑入库', 3),
 ('pg-BCGDLX', 'BCGDLX', '补充耕地立项', 4),
 ('pg-BCGDYS', 'BCGDYS', '补充耕地验收', 5),
 ('pg-ZBHJ', 'ZBHJ', '指标核减', 6);

INSERT INTO tb_zbph_process_model (f_id, f_name, f_group, f_enable, f_rolenames, f_detail) VALUES
 ('pm-FNCK', '占用出库审批流程', 'FNCK', 1, 'xjjb,xjsh,sjsh,admin',
  '[{"processState": "p0", "processStateStr": "县级拟件", "checkState": "p0", "checkStateStr": "县级拟件", "relatedRoles": ["xjjb"], "relateStates": ["p0", "p21", "p31"], "taskListeners": [{"className": "占用出库终止", "invokeType": "after", "invokeCheckResult": "stop", "invokeParams": null, "enable": true}, {"className": "占用出库重置", "invokeType": "after", "invokeCheckResult": "reset", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": ["pass", "stop"], "disableOpers": [], "displayOpers": []}], "stopState": "p09", "stopStateStr": "已终止"}, {"processState": "p2", "processStateStr": "县级审核中", "checkState": "p2", "checkStateStr": "县级审核中", "relatedRoles": ["xjsh"], "relateStates": ["p2"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p21", "refusedStateStr": "县级退回", "revertState": "p0"}, {"processState": "p3", "processStateStr": "市级审核中", "checkState": "p3", "checkStateStr": "市级审核中", "relatedRoles": ["sjsh"], "relateStates": ["p3"], "taskListeners": [{"className": "占用出库确认单", "invokeType": "after", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}, {"className": "占用出库办结", "invokeType": "after", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["sjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p31", "refusedStateStr": "市级退回", "revertState": "p2"}, {"processState": "p51", "processStateStr": "已完成", "checkState": "p51", "checkStateStr": "已完成", "relatedRoles": ["sjsh"], "relateStates": ["p51"], "taskListeners": [{"className": "占用出库撤销出库", "invokeType": "after", "invokeCheckResult": "refused", "invokeParams": null, "enable": true}, {"className": "占用出库删除确认单", "invokeType": "after", "invokeCheckResult": "refused", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["*"], "enableOpers": [], "disableOpers": [], "displayOpers": ["view"]}], "refusedState": "p31", "refusedStateStr": "市级退回"}]'),
 ('pm-FLTBRK', '图斑入库审批流程', 'FLTBRK', 1, 'xjjb,xjsh,sjsh,admin',
  '[{"processState": "p0", "processStateStr": "县级拟件", "checkState": "p0", "checkStateStr": "县级拟件", "relatedRoles": ["xjjb"], "relateStates": ["p0", "p02", "p21", "p31"], "taskListeners": [{"className": "图斑入库创建查验任务", "invokeType": "after", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": ["pass", "stop"], "disableOpers": [], "displayOpers": []}], "stopState": "p09", "stopStateStr": "已终止"}, {"processState": "p01", "processStateStr": "数据查验中", "checkState": "p01", "checkStateStr": "数据查验中", "relatedRoles": ["xjjb"], "relateStates": ["p01"], "taskListeners": [{"className": "图斑入库查验结果", "invokeType": "before", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": [], "disableOpers": ["pass"], "displayOpers": ["pass"]}], "refusedState": "p02", "refusedStateStr": "数据查验未通过"}, {"processState": "p2", "processStateStr": "县级审核中", "checkState": "p2", "checkStateStr": "县级审核中", "relatedRoles": ["xjsh"], "relateStates": ["p2"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p21", "refusedStateStr": "县级退回"}, {"processState": "p3", "processStateStr": "市级审核中", "checkState": "p3", "checkStateStr": "市级审核中", "relatedRoles": ["sjsh"], "relateStates": ["p3"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["sjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p31", "refusedStateStr": "市级退回", "revertState": "p2"}, {"processState": "p51", "processStateStr": "已完成", "checkState": "p51", "checkStateStr": "已完成", "relatedRoles": ["sjsh"], "relateStates": ["p51"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["*"], "enableOpers": [], "disableOpers": [], "displayOpers": ["view"]}]}]'),
 ('pm-SJTCTBRK', '市级调出图斑入库审批流程', 'SJTCTBRK', 1, 'xjjb,xjsh,sjsh,admin',
  '[{"processState": "p0", "processStateStr": "县级拟件", "checkState": "p0", "checkStateStr": "县级拟件", "relatedRoles": ["xjjb"], "relateStates": ["p0", "p02", "p21", "p31"], "taskListeners": [{"className": "图斑入库创建查验任务", "invokeType": "after", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": ["pass", "stop"], "disableOpers": [], "displayOpers": []}], "stopState": "p09", "stopStateStr": "已终止"}, {"processState": "p01", "processStateStr": "数据查验中", "checkState": "p01", "checkStateStr": "数据查验中", "relatedRoles": ["xjjb"], "relateStates": ["p01"], "taskListeners": [{"className": "图斑入库查验结果", "invokeType": "before", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": [], "disableOpers": ["pass"], "displayOpers": ["pass"]}], "refusedState": "p02", "refusedStateStr": "数据查验未通过"}, {"processState": "p2", "processStateStr": "县级审核中", "checkState": "p2", "checkStateStr": "县级审核中", "relatedRoles": ["xjsh"], "relateStates": ["p2"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p21", "refusedStateStr": "县级退回"}, {"processState": "p3", "processStateStr": "市级审核中", "checkState": "p3", "checkStateStr": "市级审核中", "relatedRoles": ["sjsh"], "relateStates": ["p3"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["sjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p31", "refusedStateStr": "市级退回", "revertState": "p2"}, {"processState": "p51", "processStateStr": "已完成", "checkState": "p51", "checkStateStr": "已完成", "relatedRoles": ["sjsh"], "relateStates": ["p51"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["*"], "enableOpers": [], "disableOpers": [], "displayOpers": ["view"]}]}]'),
 ('pm-BCGDLX', '补充耕地立项审批流程', 'BCGDLX', 1, 'xjjb,xjsh,sjsh,admin',
  '[{"processState": "p0", "processStateStr": "县级拟件", "checkState": "p0", "checkStateStr": "县级拟件", "relatedRoles": ["xjjb"], "relateStates": ["p0", "p02", "p06", "p21", "p31"], "taskListeners": [{"className": "立项数据查验", "invokeType": "after", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": ["pass", "stop"], "disableOpers": [], "displayOpers": []}], "stopState": "p09", "stopStateStr": "已终止"}, {"processState": "p01", "processStateStr": "数据查验中", "checkState": "p01", "checkStateStr": "数据查验中", "relatedRoles": ["xjjb"], "relateStates": ["p01"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": [], "disableOpers": ["pass"], "displayOpers": ["pass"]}], "refusedState": "p02", "refusedStateStr": "数据查验未通过"}, {"processState": "p05", "processStateStr": "外业核查中", "checkState": "p05", "checkStateStr": "外业核查中", "relatedRoles": ["xjjb"], "relateStates": ["p05"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p06", "refusedStateStr": "外业核查未通过"}, {"processState": "p2", "processStateStr": "县级审核中", "checkState": "p2", "checkStateStr": "县级审核中", "relatedRoles": ["xjsh"], "relateStates": ["p2"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p21", "refusedStateStr": "县级退回"}, {"processState": "p3", "processStateStr": "市级审核中", "checkState": "p3", "checkStateStr": "市级审核中", "relatedRoles": ["sjsh"], "relateStates": ["p3"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["sjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p31", "refusedStateStr": "市级退回", "revertState": "p2"}, {"processState": "p51", "processStateStr": "已完成", "checkState": "p51", "checkStateStr": "已完成", "relatedRoles": ["sjsh"], "relateStates": ["p51"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["*"], "enableOpers": [], "disableOpers": [], "displayOpers": ["view"]}]}]'),
 ('pm-BCGDYS', '补充耕地验收审批流程', 'BCGDYS', 1, 'xjjb,xjsh,sjsh,admin',
  '[{"processState": "p0", "processStateStr": "县级拟件", "checkState": "p0", "checkStateStr": "县级拟件", "relatedRoles": ["xjjb"], "relateStates": ["p0", "p02", "p06", "p21", "p31"], "taskListeners": [{"className": "验收数据查验", "invokeType": "after", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": ["pass", "stop"], "disableOpers": [], "displayOpers": []}], "stopState": "p09", "stopStateStr": "已终止"}, {"processState": "p01", "processStateStr": "数据查验中", "checkState": "p01", "checkStateStr": "数据查验中", "relatedRoles": ["xjjb"], "relateStates": ["p01"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": [], "disableOpers": ["pass"], "displayOpers": ["pass"]}], "refusedState": "p02", "refusedStateStr": "数据查验未通过"}, {"processState": "p05", "processStateStr": "外业核查中", "checkState": "p05", "checkStateStr": "外业核查中", "relatedRoles": ["xjjb"], "relateStates": ["p05"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p06", "refusedStateStr": "外业核查未通过"}, {"processState": "p2", "processStateStr": "县级审核中", "checkState": "p2", "checkStateStr": "县级审核中", "relatedRoles": ["xjsh"], "relateStates": ["p2"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p21", "refusedStateStr": "县级退回"}, {"processState": "p3", "processStateStr": "市级审核中", "checkState": "p3", "checkStateStr": "市级审核中", "relatedRoles": ["sjsh"], "relateStates": ["p3"], "taskListeners": [{"className": "验收成果入库", "invokeType": "after", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["sjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p31", "refusedStateStr": "市级退回", "revertState": "p2"}, {"processState": "p51", "processStateStr": "已完成", "checkState": "p51", "checkStateStr": "已完成", "relatedRoles": ["sjsh"], "relateStates": ["p51"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["*"], "enableOpers": [], "disableOpers": [], "displayOpers": ["view"]}]}]'),
 ('pm-ZBHJ', '指标核减审批流程', 'ZBHJ', 1, 'xjjb,xjsh,sjsh,admin',
  '[{"processState": "p0", "processStateStr": "县级拟件", "checkState": "p0", "checkStateStr": "县级拟件", "relatedRoles": ["xjjb"], "relateStates": ["p0", "p21", "p31"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjjb"], "enableOpers": ["pass", "stop"], "disableOpers": [], "displayOpers": []}], "stopState": "p09", "stopStateStr": "已终止"}, {"processState": "p2", "processStateStr": "县级审核中", "checkState": "p2", "checkStateStr": "县级审核中", "relatedRoles": ["xjsh"], "relateStates": ["p2"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["xjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p21", "refusedStateStr": "县级退回", "revertState": "p0"}, {"processState": "p3", "processStateStr": "市级审核中", "checkState": "p3", "checkStateStr": "市级审核中", "relatedRoles": ["sjsh"], "relateStates": ["p3"], "taskListeners": [{"className": "审核附件校验", "invokeType": "before", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}, {"className": "指标核减出库", "invokeType": "after", "invokeCheckResult": "pass", "invokeParams": null, "enable": true}], "relateOpers": [{"relatedStates": [], "relatedRoles": ["sjsh"], "enableOpers": ["pass", "refuse"], "disableOpers": [], "displayOpers": []}], "refusedState": "p31", "refusedStateStr": "市级退回", "revertState": "p2"}, {"processState": "p51", "processStateStr": "已完成", "checkState": "p51", "checkStateStr": "已完成", "relatedRoles": ["sjsh"], "relateStates": ["p51"], "taskListeners": [], "relateOpers": [{"relatedStates": [], "relatedRoles": ["*"], "enableOpers": [], "disableOpers": [], "displayOpers": ["view"]}]}]');

INSERT INTO tb_zbph_process_processstate_dict (f_id, f_processstate, f_processstatestr) VALUES
 ('ps-p0', 'p0', '县级拟件'),
 ('ps-p01', 'p01', '数据查验中'),
 ('ps-p02', 'p02', '数据查验未通过'),
 ('ps-p05', 'p05', '外业核查中'),
 ('ps-p06', 'p06', '外业核查未通过'),
 ('ps-p09', 'p09', '已终止'),
 ('ps-p1', 'p1', '市级拟件'),
 ('ps-p2', 'p2', '县级审核中'),
 ('ps-p21', 'p21', '县级退回'),
 ('ps-p3', 'p3', '市级审核中'),
 ('ps-p31', 'p31', '市级退回'),
 ('ps-p4', 'p4', '省级审核中'),
 ('ps-p41', 'p41', '省级退回'),
 ('ps-p51', 'p51', '已完成');

INSERT INTO tb_zbph_process_checkstate_dict (f_id, f_checkstate, f_checkstatestr) VALUES
 ('cs-p0', 'p0', '县级拟件'),
 ('cs-p01', 'p01', '数据查验中'),
 ('cs-p05', 'p05', '外业核查中'),
 ('cs-p1', 'p1', '市级拟件'),
 ('cs-p2', 'p2', '县级审核中'),
 ('cs-p21', 'p21', '县级退回'),
 ('cs-p3', 'p3', '市级审核中'),
 ('cs-p31', 'p31', '市级退回'),
 ('cs-p4', 'p4', '省级审核中'),
 ('cs-p41', 'p41', '省级退回'),
 ('cs-p51', 'p51', '已完成');

INSERT INTO tb_zbph_process_role_dict (f_id, f_rolename, f_rolenamestr) VALUES
 ('pr-xjjb', 'xjjb', '县级经办'),
 ('pr-xjsh', 'xjsh', '县级审核'),
 ('pr-sjsh', 'sjsh', '市级审核'),
 ('pr-admin', 'admin', '系统管理员');

INSERT INTO tb_zbph_process_listener_dict (f_id, f_name, f_classname) VALUES
 ('pl-1', '审核附件校验', 'com.garralin.zbph.biz.service.base.impl.processtasklistener.CheckFileVerifyListener'),
 ('pl-2', '占用出库确认单', 'com.garralin.zbph.biz.service.zgck.impl.ZgckProcessQrdImpl'),
 ('pl-3', '占用出库办结', 'com.garralin.zbph.biz.service.zgck.impl.ZgckProcessFinishedImpl'),
 ('pl-4', '占用出库终止', 'com.garralin.zbph.biz.service.zgck.impl.ZgckProcessStopImpl'),
 ('pl-5', '占用出库重置', 'com.garralin.zbph.biz.service.zgck.impl.ZgckProcessResetImpl'),
 ('pl-6', '占用出库撤销出库', 'com.garralin.zbph.biz.service.zgck.impl.ZgckProcessUnOutputImpl'),
 ('pl-7', '占用出库删除确认单', 'com.garralin.zbph.biz.service.zgck.impl.ZgckProcessDeleteQrdImpl'),
 ('pl-8', '指标核减出库', 'com.garralin.zbph.biz.service.zbtj.hj.impl.ZbhjckProcessImpl'),
 ('pl-9', '图斑入库创建查验任务', 'com.garralin.zbph.biz.service.xfstbrk.impl.ZbkTbrkVerifyTaskCreateImpl'),
 ('pl-10', '图斑入库查验结果', 'com.garralin.zbph.biz.service.xfstbrk.impl.ZbkTbrkVerifyTaskFinishedImpl'),
 ('pl-11', '图斑入库耕地等级校验', 'com.garralin.zbph.biz.service.xfstbrk.impl.ZbkTbrkCheckGddjValidImpl'),
 ('pl-12', '图斑入库数据查验', 'com.garralin.zbph.biz.service.xfstbrk.impl.ZbkTbrkManagerServiceImpl'),
 ('pl-13', '立项数据查验', 'com.garralin.zbph.biz.service.xfsbcgdlx.impl.XfsbcgdLxManageServiceImpl'),
 ('pl-14', '验收数据查验', 'com.garralin.zbph.biz.service.xfsbcgdys.impl.XfsbcgdYsManageServiceImpl'),
 ('pl-15', '验收成果入库', 'com.garralin.zbph.biz.service.xfsbcgdys.impl.XfsbcgdYsManageServiceImpl');

-- 流水号规则（类型为 EnumLshType 的值）
INSERT INTO tb_zbph_lsh_config (f_id, f_type, f_dateformat, f_sortlength, f_sortstart) VALUES
 ('lc-YJ', 'YJ', 'yyyy', 4, 1),
 ('lc-P', 'P', 'yyyy', 4, 1),
 ('lc-Z', 'Z', 'yyyy', 4, 1),
 ('lc-G', 'G', 'yyyy', 4, 1),
 ('lc-J', 'J', 'yyyy', 4, 1),
 ('lc-K', 'K', 'yyyy', 4, 1),
 ('lc-Q', 'Q', 'yyyy', 4, 1),
 ('lc-LSH', 'LSH', 'yyMMdd', 6, 1),
 ('lc-ZGCK', 'ZGCK', 'yyMMdd', 6, 1),
 ('lc-KJ', 'KJ', 'yyMMdd', 6, 1),
 ('lc-HZ', 'HZ', 'yyMMdd', 6, 1),
 ('lc-DJ', 'DJ', 'yyMMdd', 6, 1),
 ('lc-HJ', 'HJ', 'yyMMdd', 6, 1),
 ('lc-CNDX', 'CNDX', 'yyMMdd', 6, 1),
 ('lc-ZBJY', 'ZBJY', 'yyMMdd', 6, 1),
 ('lc-JDRK', 'JDRK', 'yyMMdd', 6, 1),
 ('lc-GHCKJG', 'GHCKJG', 'yyMMdd', 6, 1),
 ('lc-ZBK', '', 'yyMMdd', 6, 1),
 ('lc-QRD', 'QRD', 'yyyy', 8, 1);
