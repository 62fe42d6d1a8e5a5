-- Issue 8: indicator settlements (承诺兑现, 挂钩出库解挂入库, 解冻入库): records, details and their metadata.

-- 承诺兑现
create table tb_zbph_jzzb_jsb_zbcndx (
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
    f_updatedate varchar(64),
    f_finishdate varchar(64),
    f_bz text,
    f_zbgm double precision,
    f_zbgm_0101 double precision,
    f_zbgm_0102 double precision,
    f_zbgm_0103 double precision,
    f_zbxzqmc varchar(255),
    f_zbxzqdm varchar(255),
    f_stgm double precision,
    f_lscn double precision,
    f_dxstate varchar(255),
    f_dxdate timestamp,
    f_dxtype varchar(255),
    f_dxlsh varchar(255),
    f_fromtype varchar(255),
    f_userlevel varchar(255),
    f_zblx varchar(255),
    f_cndxdate timestamp
);

-- 挂钩出库解挂入库
create table tb_zbph_zbk_ghckjg (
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
    f_stgm double precision,
    f_lscn double precision,
    f_rkstate varchar(255),
    f_rklsh varchar(255),
    f_rkdate timestamp,
    f_zbxzqdm varchar(255),
    f_zbxzqmc varchar(255),
    f_yjdzbgm double precision,
    f_yjdstgm double precision,
    f_yjdlscn double precision,
    f_xmszd varchar(255),
    f_xmszdmc varchar(255),
    f_bcgdqrxxbh varchar(255),
    f_xmzt varchar(255),
    f_xmzt_sys varchar(255),
    f_shzt varchar(255),
    f_hxzt varchar(255),
    f_jgzt varchar(255),
    f_shyj varchar(255),
    f_shry varchar(255),
    f_shsj timestamp
);

create table tb_zbph_zbk_ghckjgmx (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_zbgm double precision,
    f_stgm double precision,
    f_lscn double precision,
    f_rklsh varchar(255),
    f_rkdate timestamp,
    f_userid varchar(255),
    f_username varchar(255)
);
create index on tb_zbph_zbk_ghckjgmx (f_xmid);

-- 解冻入库
create table tb_zbph_zbk_jdrk (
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
    f_stgm double precision,
    f_lscn double precision,
    f_rkstate varchar(255),
    f_rklsh varchar(255),
    f_rkdate timestamp,
    f_zbxzqdm varchar(255),
    f_zbxzqmc varchar(255),
    f_yjdzbgm double precision,
    f_yjdstgm double precision,
    f_yjdlscn double precision
);

create table tb_zbph_zbk_jdrkmx (
    f_id varchar(64) primary key,
    f_xmid varchar(64),
    f_zbgm double precision,
    f_stgm double precision,
    f_lscn double precision,
    f_rklsh varchar(255),
    f_rkdate timestamp,
    f_userid varchar(255),
    f_username varchar(255)
);
create index on tb_zbph_zbk_jdrkmx (f_xmid);
