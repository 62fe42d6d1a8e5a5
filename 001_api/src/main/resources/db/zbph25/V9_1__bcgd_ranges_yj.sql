-- 补充耕地立项/验收项目范围、立项批准单、预检项目信息（issue 9）

-- 补充耕地立项项目范围
create table if not exists tb_zbph_bcgdlx_xmfw (
    f_id varchar(64) primary key,
    f_xmid varchar(255),
    xzqdm varchar(255),
    xzqmc varchar(255),
    f_ys_xmbh varchar(255),
    f_jbxx_xmmc varchar(255),
    f_jbxx_xzqdm varchar(255),
    f_jbxx_xzqmc varchar(255),
    f_dkmj double precision,
    f_shape geometry
);
insert into tb_model_fields (f_id, f_table_name, f_field_name, f_alias, f_field_type, f_is_primary, f_excel_header, f_shp_field, f_srid, f_sort) values
 ('mf-tb_zbph_bcgdlx_xmfw-f_id', 'tb_zbph_bcgdlx_xmfw', 'f_id', 'ID', '1', 1, 'ID', 'ID', null, 1),
 ('mf-tb_zbph_bcgdlx_xmfw-f_xmid', 'tb_zbph_bcgdlx_xmfw', 'f_xmid', '项目ID', '1', 0, '项目ID', 'XMID', null, 2),
 ('mf-tb_zbph_bcgdlx_xmfw-xzqdm', 'tb_zbph_bcgdlx_xmfw', 'xzqdm', '行政区代码', '1', 0, '行政区代码', 'XZQDM', null, 3),
 ('mf-tb_zbph_bcgdlx_xmfw-xzqmc', 'tb_zbph_bcgdlx_xmfw', 'xzqmc', '行政区名称', '1', 0, '行政区名称', 'XZQMC', null, 4),
 ('mf-tb_zbph_bcgdlx_xmfw-f_ys_xmbh', 'tb_zbph_bcgdlx_xmfw', 'f_ys_xmbh', '项目编号', '1', 0, '项目编号', 'YSXMBH', null, 5),
 ('mf-tb_zbph_bcgdlx_xmfw-f_jbxx_xmmc', 'tb_zbph_bcgdlx_xmfw', 'f_jbxx_xmmc', '项目名称', '1', 0, '项目名称', 'JBXXXMMC', null, 6),
 ('mf-tb_zbph_bcgdlx_xmfw-f_jbxx_xzqdm', 'tb_zbph_bcgdlx_xmfw', 'f_jbxx_xzqdm', '项目所在行政区代码', '1', 0, '项目所在行政区代码', 'JBXXXZQDM', null, 7),
 ('mf-tb_zbph_bcgdlx_xmfw-f_jbxx_xzqmc', 'tb_zbph_bcgdlx_xmfw', 'f_jbxx_xzqmc', '项目所在行政区名称', '1', 0, '项目所在行政区名称', 'JBXXXZQMC', null, 8),
 ('mf-tb_zbph_bcgdlx_xmfw-f_dkmj', 'tb_zbph_bcgdlx_xmfw', 'f_dkmj', '地块面积', '3', 0, '地块面积', 'DKMJ', null, 9),
 ('mf-tb_zbph_bcgdlx_xmfw-f_shape', 'tb_zbph_bcgdlx_xmfw', 'f_shape', '图形', '9', 0, '图形', null, 4490, 10)
on conflict do nothing;
create index if not exists idx_bcgdlx_xmfw_xmid on tb_zbph_bcgdlx_xmfw (f_xmid);

-- 补充耕地验收项目范围
create table if not exists tb_zbph_bcgdys_xmfw (
    f_id varchar(64) primary key,
    f_xmid varchar(255),
    xzqdm varchar(255),
    xzqmc varchar(255),
    f_ys_xmbh varchar(255),
    f_jbxx_xmmc varchar(255),
    f_jbxx_xzqdm varchar(255),
    f_jbxx_xzqmc varchar(255),
    f_dkmj double precision,
    f_shape geometry
);
insert into tb_model_fields (f_id, f_table_name, f_field_name, f_alias, f_field_type, f_is_primary, f_excel_header, f_shp_field, f_srid, f_sort) values
 ('mf-tb_zbph_bcgdys_xmfw-f_id', 'tb_zbph_bcgdys_xmfw', 'f_id', 'ID', '1', 1, 'ID', 'ID', null, 1),
 ('mf-tb_zbph_bcgdys_xmfw-f_xmid', 'tb_zbph_bcgdys_xmfw', 'f_xmid', '项目ID', '1', 0, '项目ID', 'XMID', null, 2),
 ('mf-tb_zbph_bcgdys_xmfw-xzqdm', 'tb_zbph_bcgdys_xmfw', 'xzqdm', '行政区代码', '1', 0, '行政区代码', 'XZQDM', null, 3),
 ('mf-tb_zbph_bcgdys_xmfw-xzqmc', 'tb_zbph_bcgdys_xmfw', 'xzqmc', '行政区名称', '1', 0, '行政区名称', 'XZQMC', null, 4),
 ('mf-tb_zbph_bcgdys_xmfw-f_ys_xmbh', 'tb_zbph_bcgdys_xmfw', 'f_ys_xmbh', '项目编号', '1', 0, '项目编号', 'YSXMBH', null, 5),
 ('mf-tb_zbph_bcgdys_xmfw-f_jbxx_xmmc', 'tb_zbph_bcgdys_xmfw', 'f_jbxx_xmmc', '项目名称', '1', 0, '项目名称', 'JBXXXMMC', null, 6),
 ('mf-tb_zbph_bcgdys_xmfw-f_jbxx_xzqdm', 'tb_zbph_bcgdys_xmfw', 'f_jbxx_xzqdm', '项目所在行政区代码', '1', 0, '项目所在行政区代码', 'JBXXXZQDM', null, 7),
 ('mf-tb_zbph_bcgdys_xmfw-f_jbxx_xzqmc', 'tb_zbph_bcgdys_xmfw', 'f_jbxx_xzqmc', '项目所在行政区名称', '1', 0, '项目所在行政区名称', 'JBXXXZQMC', null, 8),
 ('mf-tb_zbph_bcgdys_xmfw-f_dkmj', 'tb_zbph_bcgdys_xmfw', 'f_dkmj', '地块面积', '3', 0, '地块面积', 'DKMJ', null, 9),
 ('mf-tb_zbph_bcgdys_xmfw-f_shape', 'tb_zbph_bcgdys_xmfw', 'f_shape', '图形', '9', 0, '图形', null, 4490, 10)
on conflict do nothing;
create index if not exists idx_bcgdys_xmfw_xmid on tb_zbph_bcgdys_xmfw (f_xmid);

-- 补充耕地立项批准单
create table if not exists tb_zbph_bcgdlx_pzd (
    f_id varchar(64) primary key,
    f_xmid varchar(255),
    f_pzdh varchar(255),
    f_pzrq timestamp
);
insert into tb_model_fields (f_id, f_table_name, f_field_name, f_alias, f_field_type, f_is_primary, f_excel_header, f_shp_field, f_srid, f_sort) values
 ('mf-tb_zbph_bcgdlx_pzd-f_id', 'tb_zbph_bcgdlx_pzd', 'f_id', 'ID', '1', 1, 'ID', 'ID', null, 1),
 ('mf-tb_zbph_bcgdlx_pzd-f_xmid', 'tb_zbph_bcgdlx_pzd', 'f_xmid', '项目ID', '1', 0, '项目ID', 'XMID', null, 2),
 ('mf-tb_zbph_bcgdlx_pzd-f_pzdh', 'tb_zbph_bcgdlx_pzd', 'f_pzdh', '批准单号', '1', 0, '批准单号', 'PZDH', null, 3),
 ('mf-tb_zbph_bcgdlx_pzd-f_pzrq', 'tb_zbph_bcgdlx_pzd', 'f_pzrq', '批准日期', '4', 0, '批准日期', 'PZRQ', null, 4)
on conflict do nothing;

-- 补充耕地预检项目
create table if not exists tb_zbph_bcgdyj_xmxx (
    f_id varchar(64) primary key,
    f_yjbh varchar(255),
    f_name varchar(255),
    f_xmnf timestamp,
    f_xzqdm varchar(255),
    f_status integer,
    f_rule_status integer,
    f_sort integer,
    f_create_time timestamp
);
insert into tb_model_objectinfo (f_id, f_service_name, f_table_name, f_name) values ('mo-xfsbcgdyj', 'xfsbcgdyj', 'tb_zbph_bcgdyj_xmxx', '补充耕地预检项目') on conflict do nothing;
insert into tb_model_fields (f_id, f_table_name, f_field_name, f_alias, f_field_type, f_is_primary, f_excel_header, f_shp_field, f_srid, f_sort) values
 ('mf-tb_zbph_bcgdyj_xmxx-f_id', 'tb_zbph_bcgdyj_xmxx', 'f_id', 'ID', '1', 1, 'ID', 'ID', null, 1),
 ('mf-tb_zbph_bcgdyj_xmxx-f_yjbh', 'tb_zbph_bcgdyj_xmxx', 'f_yjbh', '预检编号', '1', 0, '预检编号', 'YJBH', null, 2),
 ('mf-tb_zbph_bcgdyj_xmxx-f_name', 'tb_zbph_bcgdyj_xmxx', 'f_name', '项目名称', '1', 0, '项目名称', 'NAME', null, 3),
 ('mf-tb_zbph_bcgdyj_xmxx-f_xmnf', 'tb_zbph_bcgdyj_xmxx', 'f_xmnf', '项目年份', '4', 0, '项目年份', 'XMNF', null, 4),
 ('mf-tb_zbph_bcgdyj_xmxx-f_xzqdm', 'tb_zbph_bcgdyj_xmxx', 'f_xzqdm', '行政区代码', '1', 0, '行政区代码', 'XZQDM', null, 5),
 ('mf-tb_zbph_bcgdyj_xmxx-f_status', 'tb_zbph_bcgdyj_xmxx', 'f_status', '查验状态', '2', 0, '查验状态', 'STATUS', null, 6),
 ('mf-tb_zbph_bcgdyj_xmxx-f_rule_status', 'tb_zbph_bcgdyj_xmxx', 'f_rule_status', '规则检查结果', '2', 0, '规则检查结果', 'RULESTATUS', null, 7),
 ('mf-tb_zbph_bcgdyj_xmxx-f_sort', 'tb_zbph_bcgdyj_xmxx', 'f_sort', '排序号', '2', 0, '排序号', 'SORT', null, 8),
 ('mf-tb_zbph_bcgdyj_xmxx-f_create_time', 'tb_zbph_bcgdyj_xmxx', 'f_create_time', '创建时间', '4', 0, '创建时间', 'CREATETIME', null, 9)
on conflict do nothing;
