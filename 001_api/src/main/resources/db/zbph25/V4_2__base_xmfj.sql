-- project attachments (BaseXmfj): which uploaded file belongs to which project, under which relation type
CREATE TABLE IF NOT EXISTS tb_zbph_base_xmfj (
    f_id            varchar(64) PRIMARY KEY,
    f_xmid          varchar(64) NOT NULL,
    f_file_id       varchar(64),
    f_name          varchar(500),
    f_type          varchar(100),
    f_path          varchar(1000),
    f_relation_type varchar(100),
    f_upload_time   timestamp,
    f_upload_userid varchar(64)
);
CREATE INDEX IF NOT EXISTS idx_base_xmfj_xmid ON tb_zbph_base_xmfj (f_xmid, f_relation_type);
