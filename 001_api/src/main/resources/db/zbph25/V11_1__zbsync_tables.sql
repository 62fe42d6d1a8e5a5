-- 部省联动 (ministry sync): request log, pulled ceilings / operation details / history / carry-over,
-- ledger sync summaries and the 前地类 details sent with them.

create table if not exists tb_zbph_sync_bjjkqqjl (
    f_id varchar(64) primary key,
    f_task_name varchar(255),
    f_interface_name varchar(255),
    f_interface_type varchar(32),
    f_request_time timestamp,
    f_request_param text,
    f_response_result text,
    f_status varchar(8)
);
create index if not exists idx_sync_bjjkqqjl_time on tb_zbph_sync_bjjkqqjl (f_request_time);

create table if not exists tb_zbph_sync_zbsx (
    f_id varchar(64) primary key,
    f_xzqdm varchar(32),
    f_xzqmc varchar(255),
    f_zbnd varchar(8),
    f_zbbbrksx double precision,
    f_xdsj timestamp,
    f_sync_time timestamp
);

create table if not exists tb_zbph_sync_jczbk (
    f_id varchar(64) primary key,
    f_xzqdm varchar(32),
    f_xzqmc varchar(255),
    f_ycbkslzb double precision,
    f_ycbkstzb double precision,
    f_ycbklscn double precision,
    f_ygjtcslzb double precision,
    f_ygjtcstzb double precision,
    f_ygjtclscn double precision,
    f_xrkbcgdzb double precision,
    f_cnslzb double precision,
    f_cnstzb double precision,
    f_cnlscn double precision,
    f_qzslzb double precision,
    f_qzstzb double precision,
    f_qzlscn double precision,
    f_gxsj timestamp,
    f_zbnd varchar(8),
    f_jzfs varchar(8),
    f_bz text,
    f_sjjhsj timestamp
);

create table if not exists tb_zbph_sync_qdlxx (
    f_id varchar(64) primary key,
    f_lsh varchar(64),
    f_zbxzqdm varchar(32),
    f_czxzqdm varchar(32),
    f_czlx varchar(8),
    f_qdlmc varchar(255),
    f_qdldm varchar(32),
    f_rkzbgm double precision not null default 0,
    f_rkzblx varchar(8),
    f_sjjhsj timestamp
);
create index if not exists idx_sync_qdlxx_lsh on tb_zbph_sync_qdlxx (f_lsh);

create table if not exists tb_zbph_sync_zbczmx (
    f_id varchar(64) primary key,
    f_lsh varchar(64),
    f_czlx varchar(8),
    f_cbzbxzqdm varchar(32),
    f_cbzbxzqmc varchar(255),
    f_czxzqdm varchar(32),
    f_czxzqmc varchar(255),
    f_zblx varchar(8),
    f_zbgm double precision,
    f_stgm double precision,
    f_lscn double precision,
    f_zy text,
    f_czrq timestamp,
    f_czr varchar(255),
    f_gllsh varchar(64),
    f_czzt integer,
    f_sync_time timestamp
);

create table if not exists tb_zbph_sync_hiszb (
    f_id varchar(64) primary key,
    f_xzqdm varchar(32),
    f_xzqmc varchar(255),
    f_lsh varchar(64),
    f_czlx varchar(8),
    f_zblx varchar(8),
    f_zbgm double precision,
    f_stgm double precision,
    f_lscn double precision,
    f_zy text,
    f_czrq timestamp
);

create table if not exists tb_zbph_sync_jzzb (
    f_id varchar(64) primary key,
    f_xzqdm varchar(32) not null,
    f_xzqmc varchar(255),
    f_jzsd timestamp not null,
    f_ycbkslzb double precision not null default 0,
    f_ycbkstzb double precision not null default 0,
    f_ycbklscn double precision not null default 0,
    f_qzslzb double precision not null default 0,
    f_qzstzb double precision not null default 0,
    f_qzlscn double precision not null default 0,
    f_ygjtcslzb double precision not null default 0,
    f_ygjtcstzb double precision not null default 0,
    f_ygjtclscn double precision not null default 0,
    f_jzsdjslzb double precision not null default 0,
    f_jzsdjstzb double precision not null default 0,
    f_jzsdjlscn double precision not null default 0,
    f_cnslzb double precision not null default 0,
    f_cnstzb double precision not null default 0,
    f_cnlscn double precision not null default 0
);
create index if not exists idx_sync_jzzb_xzq on tb_zbph_sync_jzzb (f_xzqdm, f_jzsd);
