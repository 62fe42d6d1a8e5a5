-- Issue 7: indicator operations (freeze, transfer, 核减, 扣减, trading): records, details and their metadata.

-- 指标冻结
create table tb_zbph_zbtj_zbdj (
    f_id varchar(64) primary key,
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_lsh varchar(255),
    f_xzqdm varchar(64),
    f_xzqmc varchar(255),
    f_xmxzqdm varchar(64),
    f_xmxzqmc varchar(255),
    f_userid varchar(64),
    f_username varchar(255),
    f_usertel varchar(64),
    f_createdate timestamp,
    f_updatedate timestamp,
    f_finishdate timestamp,
    f_bz text,
    f_zbgm double precision,
    f_zbgm_0101 double precision,
    f_zbgm_0102 double precision,
    f_zbgm_0103 double precision,
    f_zbxzqmc varchar(255),
    f_zbxzqdm varchar(255),
    f_djlx varchar(255),
    f_djyy varchar(255),
    f_djjb varchar(255),
    f_djnf varchar(255),
    f_stgm double precision,
    f_lscn double precision,
    f_state varchar(255),
    f_djlsh varchar(255),
    f_jdlsh varchar(255),
    f_jd_time timestamp,
    f_jd_username varchar(255),
    f_zblx varchar(255),
    f_userlevel varchar(255),
    f_jdbz varchar(255)
);

create table tb_zbph_zbtj_zbdjmx (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_djzbgm double precision,
    f_djstgm double precision,
    f_xmzbgm double precision,
    f_xmstgm double precision,
    f_xzqmc varchar(255),
    f_xzqdm varchar(255),
    f_jgysrq timestamp,
    f_djlscn double precision,
    f_xmlscn double precision
);
create index on tb_zbph_zbtj_zbdjmx (f_xmid);

-- 指标划转
create table tb_zbph_zbtj_zbhz (
    f_id varchar(64) primary key,
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_lsh varchar(255),
    f_xzqdm varchar(64),
    f_xzqmc varchar(255),
    f_xmxzqdm varchar(64),
    f_xmxzqmc varchar(255),
    f_userid varchar(64),
    f_username varchar(255),
    f_usertel varchar(64),
    f_createdate timestamp,
    f_updatedate timestamp,
    f_finishdate timestamp,
    f_bz text,
    f_stgm double precision,
    f_lscn double precision,
    f_cjje double precision,
    f_czlx varchar(255),
    f_state varchar(255),
    f_hzrklsh varchar(255),
    f_hzcklsh varchar(255),
    f_cxrklsh varchar(255),
    f_cxcklsh varchar(255),
    f_cx_username varchar(255),
    f_cx_time timestamp,
    f_hcxzqmc varchar(255),
    f_hcxzqdm varchar(255),
    f_hrxzqmc varchar(255),
    f_hrxzqdm varchar(255),
    f_zblx varchar(255),
    f_jybh varchar(255),
    f_hzyy varchar(255),
    f_zbgm double precision,
    f_zbgm_0101 double precision,
    f_zbgm_0102 double precision,
    f_zbgm_0103 double precision
);

create table tb_zbph_zbtj_zbhzmx (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_hzzbgm double precision,
    f_hzstgm double precision,
    f_xmzbgm double precision,
    f_xmstgm double precision,
    f_xzqmc varchar(255),
    f_xzqdm varchar(255),
    f_jgysrq timestamp,
    f_hzlscn double precision,
    f_xmlscn double precision
);
create index on tb_zbph_zbtj_zbhzmx (f_xmid);

-- 指标核减
create table tb_zbph_zbtj_zbhj (
    f_id varchar(64) primary key,
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_lsh varchar(255),
    f_xzqdm varchar(64),
    f_xzqmc varchar(255),
    f_xmxzqdm varchar(64),
    f_xmxzqmc varchar(255),
    f_userid varchar(64),
    f_username varchar(255),
    f_usertel varchar(64),
    f_createdate timestamp,
    f_updatedate timestamp,
    f_finishdate timestamp,
    f_bz text,
    f_processid varchar(64),
    f_processstate varchar(64),
    f_processstatestr varchar(255),
    f_ischeck integer,
    f_stgm double precision,
    f_lscn double precision,
    f_zbgm double precision,
    f_hjlx varchar(255),
    f_zbxzqmc varchar(255),
    f_zbxzqdm varchar(255),
    f_cxlsh varchar(255),
    f_processgroup varchar(255),
    f_cklx varchar(255),
    f_zblx varchar(255)
);

create table tb_zbph_zbtj_zbhjmx (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_zbid varchar(255),
    f_bsm varchar(255),
    f_sid varchar(255),
    f_tbbh varchar(255),
    f_hjzbgm double precision,
    f_hjstgm double precision,
    f_hjlscn double precision,
    f_wtmj double precision,
    f_rkzbgm double precision,
    f_rkstgm double precision,
    f_rklscn double precision,
    f_xzqmc varchar(255),
    f_xzqdm varchar(255),
    f_update_time timestamp,
    f_create_time timestamp
);
create index on tb_zbph_zbtj_zbhjmx (f_xmid);

create table tb_zbph_zbtj_zbhjtbfw (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_shape geometry,
    f_dkmj double precision,
    f_taskid varchar(255)
);
create index on tb_zbph_zbtj_zbhjtbfw (f_xmid);

-- 指标扣减
create table tb_zbph_zbtj_zbkj (
    f_id varchar(64) primary key,
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_lsh varchar(255),
    f_xzqdm varchar(64),
    f_xzqmc varchar(255),
    f_xmxzqdm varchar(64),
    f_xmxzqmc varchar(255),
    f_userid varchar(64),
    f_username varchar(255),
    f_usertel varchar(64),
    f_createdate timestamp,
    f_updatedate timestamp,
    f_finishdate timestamp,
    f_bz text,
    f_kjxzqdm varchar(255),
    f_kjxzqmc varchar(255),
    f_kjstate varchar(255),
    f_kjsid varchar(255),
    f_cxsid varchar(255)
);

create table tb_zbph_zxxd_fl_zygd_bcgd_detail (
    f_id varchar(64) primary key,
    f_xmid varchar(255),
    f_dkbh varchar(255),
    f_bcmj double precision not null default 0
);
create index on tb_zbph_zxxd_fl_zygd_bcgd_detail (f_xmid);

-- 指标交易
create table tb_zbph_zbjy_jytz (
    f_id varchar(64) primary key,
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_lsh varchar(255),
    f_xzqdm varchar(64),
    f_xzqmc varchar(255),
    f_xmxzqdm varchar(64),
    f_xmxzqmc varchar(255),
    f_userid varchar(64),
    f_username varchar(255),
    f_usertel varchar(64),
    f_createdate timestamp,
    f_updatedate timestamp,
    f_finishdate timestamp,
    f_bz text,
    f_jybh varchar(255),
    f_jystate varchar(255),
    f_cjdate timestamp,
    f_zbgm double precision,
    f_zbgm_0101 double precision,
    f_zbgm_0102 double precision,
    f_zbgm_0103 double precision,
    f_stgm double precision,
    f_lscn double precision,
    f_zblx varchar(255),
    f_mrfdw varchar(255),
    f_mrfxzqdm varchar(255),
    f_mrfxzqmc varchar(255),
    f_mrfshxydm varchar(255),
    f_yhzzbgm double precision,
    f_yhzstgm double precision,
    f_yhzlscn double precision,
    f_cjje double precision,
    f_mcfxzqdm varchar(255),
    f_mcfxzqmc varchar(255)
);

create table tb_zbph_zbjy_jymx (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_xzqdm varchar(255),
    f_xzqmc varchar(255),
    f_zbgm double precision,
    f_zbgm_0101 double precision,
    f_zbgm_0102 double precision,
    f_zbgm_0103 double precision,
    f_stgm double precision,
    f_lscn double precision,
    f_zblx varchar(255),
    f_yhzzbgm double precision,
    f_yhzstgm double precision,
    f_yhzlscn double precision,
    f_cjje double precision,
    f_zbgm_dj double precision,
    f_stgm_dj double precision,
    f_lscn_dj double precision,
    f_zbgm_cjzj double precision,
    f_stgm_cjzj double precision,
    f_lscn_cjzj double precision,
    f_lsh varchar(255)
);
create index on tb_zbph_zbjy_jymx (f_xmid);

-- 交易锁定流水
create table tb_zbph_zbjy_sdls (
    f_id varchar(64) primary key,
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_lsh varchar(255),
    f_xzqdm varchar(64),
    f_xzqmc varchar(255),
    f_xmxzqdm varchar(64),
    f_xmxzqmc varchar(255),
    f_userid varchar(64),
    f_username varchar(255),
    f_usertel varchar(64),
    f_createdate timestamp,
    f_updatedate timestamp,
    f_finishdate timestamp,
    f_bz text,
    f_czlx varchar(255),
    f_zbgm double precision,
    f_stgm double precision,
    f_lscn double precision,
    f_zblx varchar(255),
    f_sdlsh varchar(255),
    f_czjg varchar(255),
    f_czsm varchar(255),
    f_cztime timestamp,
    f_yssj text
);

-- 交易原始数据
create table tb_zbph_zbjy_yssj (
    f_id varchar(64) primary key,
    f_xmmc varchar(255),
    f_xmbh varchar(255),
    f_lsh varchar(255),
    f_xzqdm varchar(64),
    f_xzqmc varchar(255),
    f_xmxzqdm varchar(64),
    f_xmxzqmc varchar(255),
    f_userid varchar(64),
    f_username varchar(255),
    f_usertel varchar(64),
    f_createdate timestamp,
    f_updatedate timestamp,
    f_finishdate timestamp,
    f_bz text,
    f_jybh varchar(255),
    f_tslx varchar(255),
    f_yssj text,
    f_tstime timestamp,
    f_clstate varchar(255),
    f_cljg varchar(255),
    f_cltime timestamp
);
