-- 核减地块（报部）: one row per 核减 output record (czlx 2301) with the shape of the ledger plot it drew on;
-- hjyy is the 核减 record's operation type (01..04), pch* are the source project of the plot.
create or replace view v_zbhj_mx_xzgdfw_bxt as
select ck.f_id        as id,
       ck.f_sid       as sid,
       rk.f_gd_shape  as shape,
       ck.f_zbxzqdm   as xzqdm,
       ck.f_zbxzqmc   as xzqmc,
       ck.f_zbdkbh    as tbbh,
       rk.f_gdmj      as tbmj,
       ck.f_gdmj      as hjgdmj,
       ck.f_stmj      as hjstmj,
       hj.f_hjlx      as hjyy,
       ck.f_zbxmmc    as pchxmmc,
       ck.f_zbxmbh    as pchxmbh
from tb_zbph_zbk_ckmx ck
left join tb_zbph_zbk_rkmx rk on rk.f_id = ck.f_zbid
left join tb_zbph_zbtj_zbhj hj on hj.f_lsh = ck.f_sid
where ck.f_czlx = '2301';
