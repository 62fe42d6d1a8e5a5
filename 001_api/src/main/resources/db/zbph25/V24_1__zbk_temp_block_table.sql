-- 临时图斑（TempBlock）：破图斑后指标库地块剩余的部分，下次从剩余部分继续切
CREATE TABLE IF NOT EXISTS tb_zbph_zbk_rkdk_temp (
    f_zbid varchar(64) PRIMARY KEY,
    f_symj double precision,
    f_shape geometry
);
