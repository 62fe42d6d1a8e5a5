-- 占用出库（建设项目挂钩）项目及其明细表、元数据、确认单类型字典（issue 10）

-- 占用出库项目
create table if not exists tb_zbph_zgck_xmxx (
    f_id varchar(64) primary key,
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_lsh varchar(255),
    f_xzqdm varchar(255),
    f_xzqmc varchar(255),
    f_xmxzqdm varchar(255),
    f_xmxzqmc varchar(255),
    f_userid varchar(255),
    f_username varchar(255),
    f_usertel varchar(255),
    f_createdate timestamp,
    f_updatedate timestamp,
    f_finishdate timestamp,
    f_bz varchar(255),
    f_processid varchar(255),
    f_processstate varchar(255),
    f_processstatestr varchar(255),
    f_ischeck integer,
    f_processgroup varchar(255),
    f_cklx varchar(255),
    f_xmxz varchar(255),
    f_xmlx varchar(255),
    f_jsmj double precision,
    f_sfwdzz varchar(255),
    f_sfgjzdjsxm varchar(255),
    f_sfkcn varchar(255),
    f_cnrq timestamp,
    f_bcgdxxqrdh varchar(255),
    f_cklsh varchar(255),
    f_bcgdsl double precision,
    f_bcstgm double precision,
    f_bcggxmgs integer,
    f_xbcgdsl double precision,
    f_xbcstgm double precision,
    f_hxbs varchar(255),
    f_hxstate varchar(255),
    f_hxdate varchar(255),
    f_verification integer,
    f_verificationtime varchar(255),
    f_approvaloffice varchar(255),
    f_approvaltime varchar(255),
    f_unhook integer,
    f_unhooktime varchar(255),
    f_unhookinfo varchar(255),
    f_dzjgh varchar(255),
    f_taskid varchar(255)
);
insert into tb_model_objectinfo (f_id, f_service_name, f_table_name, f_name) values ('mo-zgck', 'zgck', 'tb_zbph_zgck_xmxx', '占用出库项目') on conflict do nothing;
insert into tb_model_fields (f_id, f_table_name, f_field_name, f_alias, f_field_type, f_is_primary, f_excel_header, f_shp_field, f_srid, f_sort) values
 ('mf-tb_zbph_zgck_xmxx-f_id', 'tb_zbph_zgck_xmxx', 'f_id', '项目ID', '1', 1, '项目ID', 'ID', null, 1),
 ('mf-tb_zbph_zgck_xmxx-f_xmmc', 'tb_zbph_zgck_xmxx', 'f_xmmc', '项目名称', '1', 0, '项目名称', 'XMMC', null, 2),
 ('mf-tb_zbph_zgck_xmxx-f_xmbh', 'tb_zbph_zgck_xmxx', 'f_xmbh', '项目编号', '1', 0, '项目编号', 'XMBH', null, 3),
 ('mf-tb_zbph_zgck_xmxx-f_lsh', 'tb_zbph_zgck_xmxx', 'f_lsh', '流水号', '1', 0, '流水号', 'LSH', null, 4),
 ('mf-tb_zbph_zgck_xmxx-f_xzqdm', 'tb_zbph_zgck_xmxx', 'f_xzqdm', '行政区代码', '1', 0, '行政区代码', 'XZQDM', null, 5),
 ('mf-tb_zbph_zgck_xmxx-f_xzqmc', 'tb_zbph_zgck_xmxx', 'f_xzqmc', '行政区名称', '1', 0, '行政区名称', 'XZQMC', null, 6),
 ('mf-tb_zbph_zgck_xmxx-f_xmxzqdm', 'tb_zbph_zgck_xmxx', 'f_xmxzqdm', '项目所在行政区代码', '1', 0, '项目所在行政区代码', 'XMXZQDM', null, 7),
 ('mf-tb_zbph_zgck_xmxx-f_xmxzqmc', 'tb_zbph_zgck_xmxx', 'f_xmxzqmc', '项目所在行政区名称', '1', 0, '项目所在行政区名称', 'XMXZQMC', null, 8),
 ('mf-tb_zbph_zgck_xmxx-f_userid', 'tb_zbph_zgck_xmxx', 'f_userid', '填报人ID', '1', 0, '填报人ID', 'USERID', null, 9),
 ('mf-tb_zbph_zgck_xmxx-f_username', 'tb_zbph_zgck_xmxx', 'f_username', '填报人', '1', 0, '填报人', 'USERNAME', null, 10),
 ('mf-tb_zbph_zgck_xmxx-f_usertel', 'tb_zbph_zgck_xmxx', 'f_usertel', '联系电话', '1', 0, '联系电话', 'USERTEL', null, 11),
 ('mf-tb_zbph_zgck_xmxx-f_createdate', 'tb_zbph_zgck_xmxx', 'f_createdate', '创建时间', '4', 0, '创建时间', 'CREATEDATE', null, 12),
 ('mf-tb_zbph_zgck_xmxx-f_updatedate', 'tb_zbph_zgck_xmxx', 'f_updatedate', '更新时间', '4', 0, '更新时间', 'UPDATEDATE', null, 13),
 ('mf-tb_zbph_zgck_xmxx-f_finishdate', 'tb_zbph_zgck_xmxx', 'f_finishdate', '完成时间', '4', 0, '完成时间', 'FINISHDATE', null, 14),
 ('mf-tb_zbph_zgck_xmxx-f_bz', 'tb_zbph_zgck_xmxx', 'f_bz', '备注', '1', 0, '备注', 'BZ', null, 15),
 ('mf-tb_zbph_zgck_xmxx-f_processid', 'tb_zbph_zgck_xmxx', 'f_processid', '流程实例ID', '1', 0, '流程实例ID', 'PROCESSID', null, 16),
 ('mf-tb_zbph_zgck_xmxx-f_processstate', 'tb_zbph_zgck_xmxx', 'f_processstate', '流程状态', '1', 0, '流程状态', 'PROCESSSTA', null, 17),
 ('mf-tb_zbph_zgck_xmxx-f_processstatestr', 'tb_zbph_zgck_xmxx', 'f_processstatestr', '流程状态名称', '1', 0, '流程状态名称', null, null, 18),
 ('mf-tb_zbph_zgck_xmxx-f_ischeck', 'tb_zbph_zgck_xmxx', 'f_ischeck', '是否审核', '2', 0, '是否审核', 'ISCHECK', null, 19),
 ('mf-tb_zbph_zgck_xmxx-f_processgroup', 'tb_zbph_zgck_xmxx', 'f_processgroup', '流程分组', '1', 0, '流程分组', 'PROCESSGRO', null, 20),
 ('mf-tb_zbph_zgck_xmxx-f_cklx', 'tb_zbph_zgck_xmxx', 'f_cklx', '出库类型', '1', 0, '出库类型', 'CKLX', null, 21),
 ('mf-tb_zbph_zgck_xmxx-f_xmxz', 'tb_zbph_zgck_xmxx', 'f_xmxz', '项目性质', '1', 0, '项目性质', 'XMXZ', null, 22),
 ('mf-tb_zbph_zgck_xmxx-f_xmlx', 'tb_zbph_zgck_xmxx', 'f_xmlx', '项目类型', '1', 0, '项目类型', 'XMLX', null, 23),
 ('mf-tb_zbph_zgck_xmxx-f_jsmj', 'tb_zbph_zgck_xmxx', 'f_jsmj', '申请用地总面积', '3', 0, '申请用地总面积', 'JSMJ', null, 24),
 ('mf-tb_zbph_zgck_xmxx-f_sfwdzz', 'tb_zbph_zgck_xmxx', 'f_sfwdzz', '是否为单独选址', '1', 0, '是否为单独选址', 'SFWDZZ', null, 25),
 ('mf-tb_zbph_zgck_xmxx-f_sfgjzdjsxm', 'tb_zbph_zgck_xmxx', 'f_sfgjzdjsxm', '是否国家重点建设项目', '1', 0, '是否国家重点建设项目', 'SFGJZDJSXM', null, 26),
 ('mf-tb_zbph_zgck_xmxx-f_sfkcn', 'tb_zbph_zgck_xmxx', 'f_sfkcn', '是否可承诺', '1', 0, '是否可承诺', 'SFKCN', null, 27),
 ('mf-tb_zbph_zgck_xmxx-f_cnrq', 'tb_zbph_zgck_xmxx', 'f_cnrq', '承诺日期', '4', 0, '承诺日期', 'CNRQ', null, 28),
 ('mf-tb_zbph_zgck_xmxx-f_bcgdxxqrdh', 'tb_zbph_zgck_xmxx', 'f_bcgdxxqrdh', '补充耕地信息确认单号', '1', 0, '补充耕地信息确认单号', 'BCGDXXQRDH', null, 29),
 ('mf-tb_zbph_zgck_xmxx-f_cklsh', 'tb_zbph_zgck_xmxx', 'f_cklsh', '出库流水号', '1', 0, '出库流水号', 'CKLSH', null, 30),
 ('mf-tb_zbph_zgck_xmxx-f_bcgdsl', 'tb_zbph_zgck_xmxx', 'f_bcgdsl', '补充耕地数量', '3', 0, '补充耕地数量', 'BCGDSL', null, 31),
 ('mf-tb_zbph_zgck_xmxx-f_bcstgm', 'tb_zbph_zgck_xmxx', 'f_bcstgm', '补充水田规模', '3', 0, '补充水田规模', 'BCSTGM', null, 32),
 ('mf-tb_zbph_zgck_xmxx-f_bcggxmgs', 'tb_zbph_zgck_xmxx', 'f_bcggxmgs', '补充耕地挂钩项目个数', '2', 0, '补充耕地挂钩项目个数', 'BCGGXMGS', null, 33),
 ('mf-tb_zbph_zgck_xmxx-f_xbcgdsl', 'tb_zbph_zgck_xmxx', 'f_xbcgdsl', '需补充耕地数量', '3', 0, '需补充耕地数量', 'XBCGDSL', null, 34),
 ('mf-tb_zbph_zgck_xmxx-f_xbcstgm', 'tb_zbph_zgck_xmxx', 'f_xbcstgm', '需补充水田规模', '3', 0, '需补充水田规模', 'XBCSTGM', null, 35),
 ('mf-tb_zbph_zgck_xmxx-f_hxbs', 'tb_zbph_zgck_xmxx', 'f_hxbs', '核销标识', '1', 0, '核销标识', 'HXBS', null, 36),
 ('mf-tb_zbph_zgck_xmxx-f_hxstate', 'tb_zbph_zgck_xmxx', 'f_hxstate', '核销状态', '1', 0, '核销状态', 'HXSTATE', null, 37),
 ('mf-tb_zbph_zgck_xmxx-f_hxdate', 'tb_zbph_zgck_xmxx', 'f_hxdate', '核销时间', '1', 0, '核销时间', 'HXDATE', null, 38),
 ('mf-tb_zbph_zgck_xmxx-f_verification', 'tb_zbph_zgck_xmxx', 'f_verification', '是否核销', '2', 0, '是否核销', 'VERIFICATI', null, 39),
 ('mf-tb_zbph_zgck_xmxx-f_verificationtime', 'tb_zbph_zgck_xmxx', 'f_verificationtime', '核销时间', '1', 0, '核销时间', null, null, 40),
 ('mf-tb_zbph_zgck_xmxx-f_approvaloffice', 'tb_zbph_zgck_xmxx', 'f_approvaloffice', '批准机关', '1', 0, '批准机关', 'APPROVALOF', null, 41),
 ('mf-tb_zbph_zgck_xmxx-f_approvaltime', 'tb_zbph_zgck_xmxx', 'f_approvaltime', '批准时间', '1', 0, '批准时间', 'APPROVALTI', null, 42),
 ('mf-tb_zbph_zgck_xmxx-f_unhook', 'tb_zbph_zgck_xmxx', 'f_unhook', '是否解挂', '2', 0, '是否解挂', 'UNHOOK', null, 43),
 ('mf-tb_zbph_zgck_xmxx-f_unhooktime', 'tb_zbph_zgck_xmxx', 'f_unhooktime', '解挂时间', '1', 0, '解挂时间', 'UNHOOKTIME', null, 44),
 ('mf-tb_zbph_zgck_xmxx-f_unhookinfo', 'tb_zbph_zgck_xmxx', 'f_unhookinfo', '解挂说明', '1', 0, '解挂说明', 'UNHOOKINFO', null, 45),
 ('mf-tb_zbph_zgck_xmxx-f_dzjgh', 'tb_zbph_zgck_xmxx', 'f_dzjgh', '电子监管号', '1', 0, '电子监管号', 'DZJGH', null, 46),
 ('mf-tb_zbph_zgck_xmxx-f_taskid', 'tb_zbph_zgck_xmxx', 'f_taskid', '任务ID', '1', 0, '任务ID', 'TASKID', null, 47)
on conflict do nothing;

create table if not exists tb_zbph_zgck_bcgddk (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_zbid varchar(64),
    f_bcgdmj double precision,
    f_bcstmj double precision,
    f_bclscn double precision,
    f_bcdlbm varchar(20),
    f_bcdlmc varchar(100),
    f_bcgddb integer,
    f_issplit integer,
    f_shape geometry
);
create index if not exists idx_zgck_bcgddk_xmid on tb_zbph_zgck_bcgddk (f_xmid);
create index if not exists idx_zgck_bcgddk_zbid on tb_zbph_zgck_bcgddk (f_zbid);

create table if not exists tb_zbph_zgck_bcgdxzq (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_xzqdm varchar(12),
    f_xzqmc varchar(255),
    f_zblx varchar(20),
    f_bcgdmj double precision,
    f_bcstmj double precision,
    f_bclscn double precision,
    f_bcdlbm varchar(20),
    f_bcdlmc varchar(100),
    f_bcgddb integer,
    f_sortparam varchar(255)
);
create index if not exists idx_zgck_bcgdxzq_xmid on tb_zbph_zgck_bcgdxzq (f_xmid);

create table if not exists tb_zbph_zgck_zymj (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_tag varchar(20),
    f_zydlbm varchar(20),
    f_zydlmc varchar(100),
    f_zygddb integer,
    f_zygdsl double precision,
    f_zystsl double precision
);
create index if not exists idx_zgck_zymj_xmid on tb_zbph_zgck_zymj (f_xmid);

create table if not exists tb_zbph_zgck_zyfw (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_dkbh varchar(100),
    f_dkmj double precision,
    f_shape geometry
);
create index if not exists idx_zgck_zyfw_xmid on tb_zbph_zgck_zyfw (f_xmid);

-- 确认单类型：项名为出库类型（cklx），项值 FLCK 用流转耕地补充模板，其余用当地补充模板；jsonStr 为 Word 模板文件名（project.templateDir 下）
insert into tb_sys_dict (f_id, f_key, f_name, f_creattime) values
 ('d-zgck-qrd-type', 'zgck-qrd-type', '补充耕地信息确认单类型', now()) on conflict do nothing;
insert into tb_sys_dict_value (f_id, f_dictid, f_itemtext, f_itemvalue, f_level, f_sort, f_jsonstr) values
 ('dv-zgck-qrd-01', 'd-zgck-qrd-type', '01', 'DDBC', 1, 1, '补充耕地信息确认单.docx'),
 ('dv-zgck-qrd-02', 'd-zgck-qrd-type', '02', 'FLCK', 1, 2, '补充耕地信息确认单-流转.docx')
on conflict do nothing;
