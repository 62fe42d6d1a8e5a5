-- 指标库（indicator ledger）tables: input (rkmx), usage (sytj), plot shapes (rkdk), output (ckmx),
-- lock (ckgcmx), operate records (czmx), their shape variants, base info, configuration and its log.

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_rkmx (
    f_id varchar(64) PRIMARY KEY,
    f_sid varchar(64),
    f_srcid varchar(64),
    f_czlx varchar(16),
    f_zblx varchar(32),
    f_rklx varchar(16),
    f_zbxzqdm varchar(32),
    f_zbxzqmc varchar(255),
    f_czxzqdm varchar(32),
    f_czxzqmc varchar(255),
    f_dkxzqdm varchar(32),
    f_dkxzqmc varchar(255),
    f_xmbh varchar(255),
    f_xmmc varchar(500),
    f_xmjgysrq timestamp,
    f_dkid varchar(64),
    f_dkbh varchar(255),
    f_dkmc varchar(500),
    f_dlbm varchar(16),
    f_dlmc varchar(255),
    f_gddb double precision NOT NULL DEFAULT 0,
    f_gdmj double precision NOT NULL DEFAULT 0,
    f_stmj double precision NOT NULL DEFAULT 0,
    f_cnzb double precision NOT NULL DEFAULT 0,
    f_date timestamp,
    f_operdate timestamp,
    f_userid varchar(64),
    f_username varchar(255),
    f_gd_shape geometry,
    f_st_shape geometry,
    f_cnzb_shape geometry
);
CREATE INDEX IF NOT EXISTS idx_zbk_rkmx_sid ON tb_zbph_zbk_rkmx (f_sid);
CREATE INDEX IF NOT EXISTS idx_zbk_rkmx_xmbh ON tb_zbph_zbk_rkmx (f_xmbh);
CREATE INDEX IF NOT EXISTS idx_zbk_rkmx_xzq ON tb_zbph_zbk_rkmx (f_zbxzqdm, f_zblx);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_sytj (
    f_id varchar(64) PRIMARY KEY,
    f_zbid varchar(64) NOT NULL UNIQUE,
    f_gdmj_sy double precision NOT NULL DEFAULT 0,
    f_gdmj_yy double precision NOT NULL DEFAULT 0,
    f_gdmj_sd double precision NOT NULL DEFAULT 0,
    f_stmj_sy double precision NOT NULL DEFAULT 0,
    f_stmj_yy double precision NOT NULL DEFAULT 0,
    f_stmj_sd double precision NOT NULL DEFAULT 0,
    f_cnzb_sy double precision NOT NULL DEFAULT 0,
    f_cnzb_yy double precision NOT NULL DEFAULT 0,
    f_cnzb_sd double precision NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_rkdk (
    f_id varchar(64) PRIMARY KEY,
    f_dkid varchar(64),
    f_dlbm varchar(16),
    f_dlmc varchar(255),
    f_qdlbm varchar(16),
    f_qdlmc varchar(255),
    f_tbmj double precision,
    f_shape geometry
);
CREATE INDEX IF NOT EXISTS idx_zbk_rkdk_dkid ON tb_zbph_zbk_rkdk (f_dkid);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_ckmx (
    f_id varchar(64) PRIMARY KEY,
    f_sid varchar(64),
    f_zbid varchar(64),
    f_czlx varchar(16),
    f_zblx varchar(32),
    f_zbxmbh varchar(255),
    f_zbxmmc varchar(500),
    f_zbdkbh varchar(255),
    f_zbdkmc varchar(500),
    f_zbgddb double precision NOT NULL DEFAULT 0,
    f_zbxzqdm varchar(32),
    f_zbxzqmc varchar(255),
    f_dkxzqdm varchar(32),
    f_dkxzqmc varchar(255),
    f_ckxzqdm varchar(32),
    f_ckxzqmc varchar(255),
    f_czxzqdm varchar(32),
    f_czxzqmc varchar(255),
    f_xmbh varchar(255),
    f_xmmc varchar(500),
    f_gdmj double precision NOT NULL DEFAULT 0,
    f_stmj double precision NOT NULL DEFAULT 0,
    f_cnzb double precision NOT NULL DEFAULT 0,
    f_date timestamp,
    f_operdate timestamp,
    f_userid varchar(64),
    f_username varchar(255)
);
CREATE INDEX IF NOT EXISTS idx_zbk_ckmx_sid ON tb_zbph_zbk_ckmx (f_sid);
CREATE INDEX IF NOT EXISTS idx_zbk_ckmx_zbid ON tb_zbph_zbk_ckmx (f_zbid);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_ckgcmx (LIKE tb_zbph_zbk_ckmx INCLUDING DEFAULTS);
ALTER TABLE tb_zbph_zbk_ckgcmx ADD PRIMARY KEY (f_id);
CREATE INDEX IF NOT EXISTS idx_zbk_ckgcmx_sid ON tb_zbph_zbk_ckgcmx (f_sid);
CREATE INDEX IF NOT EXISTS idx_zbk_ckgcmx_zbid ON tb_zbph_zbk_ckgcmx (f_zbid);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_czmx (
    f_id varchar(64) PRIMARY KEY,
    f_sid varchar(64),
    f_sid_2 varchar(64),
    f_gllsh varchar(64),
    f_czlx varchar(16),
    f_zblx varchar(32),
    f_zbxzqdm varchar(32),
    f_zbxzqmc varchar(255),
    f_czxzqdm varchar(32),
    f_czxzqmc varchar(255),
    f_xmbh varchar(255),
    f_xmmc varchar(500),
    f_gdmj double precision NOT NULL DEFAULT 0,
    f_stmj double precision NOT NULL DEFAULT 0,
    f_cnzb double precision NOT NULL DEFAULT 0,
    f_zy text,
    f_date timestamp,
    f_userid varchar(64),
    f_username varchar(255),
    f_syncflag varchar(8),
    f_synctime timestamp
);
CREATE INDEX IF NOT EXISTS idx_zbk_czmx_sid ON tb_zbph_zbk_czmx (f_sid);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_sytj_dk (
    f_id varchar(64) PRIMARY KEY,
    f_zbid varchar(64),
    f_gd_shape_sd geometry,
    f_gd_shape_sy geometry,
    f_gd_shape_yy geometry,
    f_st_shape_sd geometry,
    f_st_shape_sy geometry,
    f_st_shape_yy geometry,
    f_cnzb_shape_sd geometry,
    f_cnzb_shape_sy geometry,
    f_cnzb_shape_yy geometry
);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_ckmx_dk (
    f_id varchar(64) PRIMARY KEY,
    f_zbid varchar(64),
    f_sid varchar(64),
    f_ckmx_id varchar(64),
    f_gd_shape geometry,
    f_st_shape geometry,
    f_cnzb_shape geometry
);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_ckgcmx_dk (
    f_id varchar(64) PRIMARY KEY,
    f_zbid varchar(64),
    f_sid varchar(64),
    f_ckgcmx_id varchar(64),
    f_gd_shape geometry,
    f_st_shape geometry,
    f_cnzb_shape geometry
);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_rkmx_qdl (
    f_id varchar(64) PRIMARY KEY,
    f_sid varchar(64),
    f_zbid varchar(64),
    f_qdlbm varchar(16),
    f_qdlmc varchar(255),
    f_rkzbgm double precision NOT NULL DEFAULT 0,
    f_querytime varchar(32)
);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_base (
    f_id varchar(64) PRIMARY KEY,
    f_xzqdm varchar(32),
    f_xzqmc varchar(255),
    f_zbnd varchar(8),
    f_gdmj double precision,
    f_stmj double precision,
    f_cnzb double precision,
    f_updatetime timestamp
);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_pz (
    f_id varchar(64) PRIMARY KEY,
    f_pid varchar(32),
    f_xzqdm varchar(32),
    f_xzqmc varchar(255),
    f_year varchar(8),
    f_type varchar(32),
    f_value double precision,
    f_update_reason text,
    f_update_time timestamp
);
CREATE INDEX IF NOT EXISTS idx_zbk_pz_xzq ON tb_zbph_zbk_pz (f_xzqdm, f_year);

CREATE TABLE IF NOT EXISTS tb_zbph_zbk_pz_log (
    f_id varchar(64) PRIMARY KEY,
    f_pzid varchar(64),
    f_xzqdm varchar(32),
    f_year varchar(8),
    f_type varchar(32),
    f_old_value double precision,
    f_new_value double precision,
    f_update_reason text,
    f_userid varchar(64),
    f_username varchar(255),
    f_update_time timestamp
);
