-- 部级摘要 of a ledger operation record (ZBKOperateDetail.zy_2), set by the zgck output and the 挂钩 settlement.
ALTER TABLE tb_zbph_zbk_czmx ADD COLUMN IF NOT EXISTS f_zy_2 text;
