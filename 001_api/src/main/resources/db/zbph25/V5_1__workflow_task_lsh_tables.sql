-- Workflow, serial numbers, background tasks and verification tasks (issue 5)

CREATE TABLE IF NOT EXISTS tb_zbph_process_instance (
    f_id varchar(64) PRIMARY KEY,
    f_modelid varchar(64),
    f_processstate varchar(64),
    f_processstatestr varchar(255),
    f_checkstate varchar(64),
    f_checkstatestr varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_zbph_process_model (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_group varchar(64),
    f_enable integer DEFAULT 1,
    f_rolenames varchar(1000),
    f_detail text
);
CREATE INDEX IF NOT EXISTS idx_zbph_process_model_group ON tb_zbph_process_model (f_group);

CREATE TABLE IF NOT EXISTS tb_zbph_process_group (
    f_id varchar(64) PRIMARY KEY,
    f_code varchar(64) UNIQUE,
    f_name varchar(255),
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_zbph_process_processstate_dict (
    f_id varchar(64) PRIMARY KEY,
    f_processstate varchar(64),
    f_processstatestr varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_zbph_process_checkstate_dict (
    f_id varchar(64) PRIMARY KEY,
    f_checkstate varchar(64),
    f_checkstatestr varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_zbph_process_role_dict (
    f_id varchar(64) PRIMARY KEY,
    f_rolename varchar(255),
    f_rolenamestr varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_zbph_process_listener_dict (
    f_id varchar(64) PRIMARY KEY,
    f_name varchar(255),
    f_classname varchar(500)
);

CREATE TABLE IF NOT EXISTS tb_zbph_lsh (
    f_id varchar(64) PRIMARY KEY,
    f_key varchar(255) UNIQUE,
    f_type varchar(64),
    f_date varchar(32),
    f_xzqdm varchar(32),
    f_xzqmc varchar(255),
    f_lsh varchar(255),
    f_serialno varchar(32),
    f_createtime timestamp,
    f_updatetime timestamp
);

CREATE TABLE IF NOT EXISTS tb_zbph_lsh_config (
    f_id varchar(64) PRIMARY KEY,
    f_type varchar(64),
    f_dateformat varchar(32),
    f_sortlength integer,
    f_sortstart integer
);

CREATE TABLE IF NOT EXISTS tb_zbph_task_manage (
    f_id varchar(64) PRIMARY KEY,
    f_type varchar(64),
    f_param text,
    f_status integer,
    f_source integer,
    f_msg text,
    f_filepath varchar(1000),
    f_userid varchar(64),
    f_username varchar(255),
    f_createtime timestamp,
    f_updatetime timestamp
);
CREATE INDEX IF NOT EXISTS idx_zbph_task_manage_status ON tb_zbph_task_manage (f_status);

CREATE TABLE IF NOT EXISTS tb_zbph_verify_task (
    f_id varchar(64) PRIMARY KEY,
    f_pid varchar(64),
    f_type varchar(64),
    f_taskid varchar(255),
    f_servicename varchar(255),
    f_customclass varchar(500),
    f_status integer,
    f_rulestatus integer,
    f_message text,
    f_createtime timestamp
);
CREATE INDEX IF NOT EXISTS idx_zbph_verify_task_pid ON tb_zbph_verify_task (f_pid);
CREATE INDEX IF NOT EXISTS idx_zbph_verify_task_taskid ON tb_zbph_verify_task (f_taskid);
