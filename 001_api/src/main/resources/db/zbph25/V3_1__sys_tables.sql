-- 系统表：配置、字典、文件库、操作日志、行政区
CREATE TABLE IF NOT EXISTS tb_sys_config (
    f_id    varchar(64) PRIMARY KEY,
    f_key   varchar(200) NOT NULL UNIQUE,
    f_value text,
    f_type  integer,
    f_desc  varchar(500)
);

CREATE TABLE IF NOT EXISTS tb_sys_dict (
    f_id        varchar(64) PRIMARY KEY,
    f_key       varchar(200) NOT NULL UNIQUE,
    f_name      varchar(200),
    f_creattime timestamp
);

CREATE TABLE IF NOT EXISTS tb_sys_dict_value (
    f_id        varchar(64) PRIMARY KEY,
    f_dictid    varchar(64) NOT NULL,
    f_pid       varchar(64),
    f_itemtext  varchar(500),
    f_itemvalue varchar(200),
    f_level     integer DEFAULT 1,
    f_sort      integer,
    f_jsonstr   text
);
CREATE INDEX IF NOT EXISTS idx_sys_dict_value_dictid ON tb_sys_dict_value (f_dictid);

CREATE TABLE IF NOT EXISTS tb_biz_file (
    f_id             varchar(64) PRIMARY KEY,
    f_name           varchar(500),
    f_url            varchar(1000),
    f_createtime     timestamp,
    f_pid            varchar(64),
    f_level          integer,
    f_filesize       varchar(100),
    f_username       varchar(200),
    f_userid         varchar(64),
    f_bigclass       varchar(200),
    f_smallclass     varchar(200),
    f_filetype       integer,
    f_sort           integer,
    f_absoluteurl    varchar(1000),
    f_imgurl         varchar(1000),
    f_absoluteimgurl varchar(1000)
);

CREATE TABLE IF NOT EXISTS tb_sys_operatelog (
    f_id         varchar(64) PRIMARY KEY,
    f_name       varchar(200),
    f_detail     text,
    f_optype     varchar(50),
    f_systemid   varchar(50),
    f_userid     varchar(64),
    f_username   varchar(200),
    f_ip         varchar(100),
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tbime_region_catalog (
    id     integer PRIMARY KEY,
    name   varchar(200),
    year   integer,
    status integer DEFAULT 1
);

CREATE TABLE IF NOT EXISTS tbime_region (
    f_id      varchar(64) PRIMARY KEY,
    f_name    varchar(200),
    f_code    varchar(50) NOT NULL,
    f_pcode   varchar(50),
    f_levels  integer,
    f_xmin    double precision,
    f_ymin    double precision,
    f_xmax    double precision,
    f_ymax    double precision,
    f_head    varchar(50),
    f_catalog integer REFERENCES tbime_region_catalog (id),
    f_shape   geometry
);
CREATE INDEX IF NOT EXISTS idx_region_code ON tbime_region (f_catalog, f_code);
CREATE INDEX IF NOT EXISTS idx_region_pcode ON tbime_region (f_catalog, f_pcode);

CREATE TABLE IF NOT EXISTS tbime_region_hot (
    f_id     varchar(64) PRIMARY KEY,
    f_name   varchar(200),
    f_code   varchar(50) NOT NULL,
    f_pcode  varchar(50),
    f_levels integer,
    f_xmin   double precision,
    f_ymin   double precision,
    f_xmax   double precision,
    f_ymax   double precision,
    f_head   varchar(50),
    f_shape  geometry
);

CREATE TABLE IF NOT EXISTS tbime_region_origin (
    f_id       bigint PRIMARY KEY,
    f_name     varchar(200),
    f_code     varchar(50) NOT NULL,
    f_pcode    varchar(50),
    f_xmin     double precision,
    f_ymin     double precision,
    f_xmax     double precision,
    f_ymax     double precision,
    f_pinyin   varchar(200),
    f_head     varchar(50),
    f_levels   integer,
    f_isdirect integer,
    f_geometry geometry
);
