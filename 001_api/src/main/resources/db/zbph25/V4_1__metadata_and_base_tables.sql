-- Metadata of the generic table access (com.garralin.base.metadata in stubs/lib):
-- a service name maps to a table; each table lists its fields; fields are grouped for lists/exports;
-- related tables hang off a main table.
-- Field types (tb_model_fields.f_field_type): '1' text, '2' integer, '3' number, '4' date-time,
-- '9' geometry (read as WKT; written from WKT/JTS with f_srid).
CREATE TABLE IF NOT EXISTS tb_model_objectinfo (
    f_id           varchar(64) PRIMARY KEY,
    f_service_name varchar(100) NOT NULL UNIQUE,
    f_table_name   varchar(100) NOT NULL,
    f_name         varchar(200)
);

CREATE TABLE IF NOT EXISTS tb_model_fields (
    f_id           varchar(64) PRIMARY KEY,
    f_table_name   varchar(100) NOT NULL,
    f_field_name   varchar(100) NOT NULL,
    f_alias        varchar(200),
    f_field_type   varchar(10)  NOT NULL DEFAULT '1',
    f_field_length integer,
    f_is_primary   integer NOT NULL DEFAULT 0,
    f_is_required  integer NOT NULL DEFAULT 0,
    f_excel_header varchar(200),
    f_shp_field    varchar(20),
    f_srid         integer,
    f_sort         integer NOT NULL DEFAULT 0,
    UNIQUE (f_table_name, f_field_name)
);

CREATE TABLE IF NOT EXISTS tb_model_group (
    f_id         varchar(64) PRIMARY KEY,
    f_table_name varchar(100) NOT NULL,
    f_group_code varchar(100) NOT NULL,
    f_field_name varchar(100) NOT NULL,
    f_sort       integer NOT NULL DEFAULT 0,
    UNIQUE (f_table_name, f_group_code, f_field_name)
);

CREATE TABLE IF NOT EXISTS tb_model_relate_info (
    f_id              varchar(64) PRIMARY KEY,
    f_main_table_name varchar(100) NOT NULL,
    f_rel_table_name  varchar(100) NOT NULL,
    f_rel_field_name  varchar(100) NOT NULL,
    f_map_name        varchar(100) NOT NULL
);

-- base tables of 002_biz domain.base
CREATE TABLE IF NOT EXISTS tb_zbph_base_file (
    f_id             varchar(64) PRIMARY KEY,
    f_relation_id    varchar(64),
    f_relation_type  varchar(100),
    f_file_name      varchar(500),
    f_create_path    varchar(1000),
    f_thumb_path     varchar(1000),
    f_file_size      double precision,
    f_file_type      integer,
    f_file_format    varchar(50),
    f_media_type     varchar(200),
    f_meta_data      text,
    f_upload_empl_id varchar(64),
    f_upload_time    timestamp
);
CREATE INDEX IF NOT EXISTS idx_base_file_relation ON tb_zbph_base_file (f_relation_id, f_relation_type);

CREATE TABLE IF NOT EXISTS tb_zbph_base_file_download (
    f_id               varchar(64) PRIMARY KEY,
    f_file_id          varchar(64),
    f_download_empl_id varchar(64),
    f_download_time    timestamp
);

CREATE TABLE IF NOT EXISTS tb_zbph_out_check_gty (
    f_id          varchar(64) PRIMARY KEY,
    f_bsm         varchar(100),
    f_yxxmbh      varchar(100),
    f_dikuai_no   varchar(100),
    f_project_id  varchar(64),
    f_xmjd        varchar(20),
    f_state       integer,
    f_dk_id       varchar(64),
    f_source      varchar(50),
    f_import_id   varchar(100),
    f_remark      text,
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_zbph_base_check_detail (
    f_id             varchar(64) PRIMARY KEY,
    f_processid      varchar(64),
    f_checkstate     varchar(50),
    f_checkstatestr  varchar(200),
    f_opinion        text,
    f_check_userid   varchar(64),
    f_check_username varchar(200),
    f_check_date     timestamp
);
CREATE INDEX IF NOT EXISTS idx_base_check_detail_process ON tb_zbph_base_check_detail (f_processid);

CREATE TABLE IF NOT EXISTS tb_zbph_excel_template (
    f_id         varchar(64) PRIMARY KEY,
    f_name       varchar(200) UNIQUE,
    f_table_name varchar(100)
);

CREATE TABLE IF NOT EXISTS tb_zbph_gdbh_cbbcgd_yjk (
    f_id          varchar(64) PRIMARY KEY,
    f_yjbh        varchar(100),
    f_sort        integer,
    f_status      integer,
    f_rule_status integer
);
