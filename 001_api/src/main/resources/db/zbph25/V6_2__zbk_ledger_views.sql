-- 指标库 statistic views. Every amount is a sum over the ledger: entered (rk) = tb_zbph_zbk_rkmx,
-- used (ck/yy), locked (sd) and remaining (sy) = tb_zbph_zbk_sytj, joined on sytj.f_zbid = rkmx.f_id.

-- one ledger plot with its balance (ZBKDKDetail)
CREATE OR REPLACE VIEW v_zbph_zbk_dkmx AS
SELECT r.f_id, r.f_sid, r.f_srcid, r.f_czlx, r.f_zblx, r.f_rklx,
       r.f_zbxzqdm, r.f_zbxzqmc, r.f_czxzqdm, r.f_czxzqmc, r.f_dkxzqdm, r.f_dkxzqmc,
       r.f_xmbh, r.f_xmmc, r.f_xmjgysrq, r.f_dkid, r.f_dkbh, r.f_dkmc, r.f_dlbm, r.f_dlmc, r.f_gddb,
       r.f_date, r.f_operdate, r.f_userid, r.f_username,
       r.f_gdmj, r.f_stmj, r.f_cnzb,
       u.f_gdmj_sy, u.f_gdmj_yy, u.f_gdmj_sd,
       u.f_stmj_sy, u.f_stmj_yy, u.f_stmj_sd,
       u.f_cnzb_sy, u.f_cnzb_yy, u.f_cnzb_sd
FROM tb_zbph_zbk_rkmx r
JOIN tb_zbph_zbk_sytj u ON u.f_zbid = r.f_id;

-- per project (ZBKXMDetail)
CREATE OR REPLACE VIEW v_zbph_zbk_xmmx AS
SELECT f_xmbh, max(f_xmmc) AS f_xmmc, max(f_zbxzqdm) AS f_zbxzqdm, max(f_zbxzqmc) AS f_zbxzqmc,
       min(f_date) AS f_date,
       sum(f_gdmj) AS f_gdmj, sum(f_stmj) AS f_stmj, sum(f_cnzb) AS f_cnzb,
       sum(f_gdmj_sy) AS f_gdmj_sy, sum(f_gdmj_yy) AS f_gdmj_yy, sum(f_gdmj_sd) AS f_gdmj_sd,
       sum(f_stmj_sy) AS f_stmj_sy, sum(f_stmj_yy) AS f_stmj_yy, sum(f_stmj_sd) AS f_stmj_sd,
       sum(f_cnzb_sy) AS f_cnzb_sy, sum(f_cnzb_yy) AS f_cnzb_yy, sum(f_cnzb_sd) AS f_cnzb_sd
FROM v_zbph_zbk_dkmx
WHERE f_xmbh IS NOT NULL
GROUP BY f_xmbh;

-- per region and indicator type (Zbkgltj); pcode is the region one level up
CREATE OR REPLACE VIEW v_zbph_zbk_zbtj_xzq AS
SELECT f_zbxzqdm AS zbxzqdm, max(f_zbxzqmc) AS zbxzqmc,
       CASE WHEN right(f_zbxzqdm, 4) = '0000' THEN NULL
            WHEN right(f_zbxzqdm, 2) = '00' THEN left(f_zbxzqdm, 2) || '0000'
            ELSE left(f_zbxzqdm, 4) || '00' END AS pcode,
       f_zblx AS zblx,
       sum(f_gdmj) AS rkgd, sum(f_stmj) AS rkst, sum(f_cnzb) AS rkcn,
       sum(f_gdmj_yy) AS ckgd, sum(f_stmj_yy) AS ckst, sum(f_cnzb_yy) AS ckcn,
       sum(f_gdmj_sd) AS sdgd, sum(f_stmj_sd) AS sdst, sum(f_cnzb_sd) AS sdcn,
       sum(f_gdmj_sy) AS sygd, sum(f_stmj_sy) AS syst, sum(f_cnzb_sy) AS sycn
FROM v_zbph_zbk_dkmx
GROUP BY f_zbxzqdm, f_zblx;

-- per region, land class and grade (Zbkdltj, read through the metadata service)
CREATE OR REPLACE VIEW v_zbph_zbk_zbtj_dl AS
SELECT f_zbxzqdm AS zbxzqdm, max(f_zbxzqmc) AS zbxzqmc,
       CASE WHEN right(f_zbxzqdm, 4) = '0000' THEN NULL
            WHEN right(f_zbxzqdm, 2) = '00' THEN left(f_zbxzqdm, 2) || '0000'
            ELSE left(f_zbxzqdm, 4) || '00' END AS pcode,
       f_zblx AS zblx, f_dlbm AS dlbm, max(f_dlmc) AS dlmc, f_gddb::integer AS gddb,
       sum(f_gdmj) AS rkgd, sum(f_stmj) AS rkst, sum(f_cnzb) AS rkcn,
       sum(f_gdmj_yy) AS ckgd, sum(f_stmj_yy) AS ckst, sum(f_cnzb_yy) AS ckcn,
       sum(f_gdmj_sd) AS sdgd, sum(f_stmj_sd) AS sdst, sum(f_cnzb_sd) AS sdcn,
       sum(f_gdmj_sy) AS sygd, sum(f_stmj_sy) AS syst, sum(f_cnzb_sy) AS sycn
FROM v_zbph_zbk_dkmx
GROUP BY f_zbxzqdm, f_zblx, f_dlbm, f_gddb::integer;

-- per region including the regions under it (ZbkgltjGs): a county's balance also counts for its city
-- and province; qz* (其中) is the part held by the region itself
CREATE OR REPLACE VIEW v_zbph_zbk_zbtj_xzq_gs AS
WITH lv AS (
    SELECT x.*, x.zbxzqdm AS code, true AS own FROM v_zbph_zbk_zbtj_xzq x
    UNION ALL
    SELECT x.*, left(x.zbxzqdm, 4) || '00', false FROM v_zbph_zbk_zbtj_xzq x
    WHERE right(x.zbxzqdm, 2) <> '00'
    UNION ALL
    SELECT x.*, left(x.zbxzqdm, 2) || '0000', false FROM v_zbph_zbk_zbtj_xzq x
    WHERE right(x.zbxzqdm, 4) <> '0000'
)
SELECT code AS zbxzqdm,
       coalesce(max(CASE WHEN own THEN zbxzqmc END), code) AS zbxzqmc,
       CASE WHEN right(code, 4) = '0000' THEN NULL
            WHEN right(code, 2) = '00' THEN left(code, 2) || '0000'
            ELSE left(code, 4) || '00' END AS pcode,
       zblx,
       sum(rkgd) AS rkgd, sum(rkst) AS rkst, sum(rkcn) AS rkcn,
       sum(ckgd) AS ckgd, sum(ckst) AS ckst, sum(ckcn) AS ckcn,
       sum(sdgd) AS sdgd, sum(sdst) AS sdst, sum(sdcn) AS sdcn,
       sum(sygd) AS sygd, sum(syst) AS syst, sum(sycn) AS sycn,
       coalesce(sum(CASE WHEN own THEN sygd END), 0) AS qzslzb,
       coalesce(sum(CASE WHEN own THEN syst END), 0) AS qzstzb,
       coalesce(sum(CASE WHEN own THEN sycn END), 0) AS qzlscn
FROM lv
GROUP BY code, zblx;

-- per project and indicator type, remaining amounts (Zbkxmtj)
CREATE OR REPLACE VIEW v_zbph_zbk_zbtjmx_xm AS
SELECT f_xmbh, max(f_xmmc) AS f_xmmc, max(f_zbxzqmc) AS f_zbxzqmc, max(f_zbxzqdm) AS f_zbxzqdm,
       max(f_czxzqmc) AS f_czxzqmc, max(f_czxzqdm) AS f_czxzqdm, f_zblx, max(f_czlx) AS f_czlx,
       sum(f_gdmj_sy) AS gdmj, sum(f_stmj_sy) AS stmj, min(f_date) AS f_date1
FROM v_zbph_zbk_dkmx
WHERE f_xmbh IS NOT NULL
GROUP BY f_xmbh, f_zblx;

-- per plot, entered and remaining amounts (Zbkdktj)
CREATE OR REPLACE VIEW v_zbph_zbk_zbtjmx_dk AS
SELECT f_id, f_xmbh, f_xmmc, f_dkbh, f_dkmc, f_zbxzqdm, f_zbxzqmc, f_zblx, f_czlx, f_dlbm, f_dlmc, f_gddb,
       f_gdmj AS gdmj, f_stmj AS stmj, f_cnzb AS cnzb,
       f_gdmj_sy AS gdmjsy, f_stmj_sy AS stmjsy, f_cnzb_sy AS cnzbsy, f_date AS f_date1
FROM v_zbph_zbk_dkmx;
