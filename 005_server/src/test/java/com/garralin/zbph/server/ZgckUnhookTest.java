/*
 * Tests verification and unhooking of finished zgck projects against a seeded 4-ha type-01
 * indicator in 320113. finished saves a project and runs it through all three approvals, and two
 * such projects take out 3 ha. One project is verified, then both are unhooked in one call with
 * resetXm=true. Only the unverified one ends up unhooked and renamed. Its 1.5 ha return to stock,
 * and a copy under its original name locks 1.5 ha again.
 */
package com.garralin.zbph.server;

import static com.garralin.zbph.server.BcgdTestSupport.exec;
import static com.garralin.zbph.server.BcgdTestSupport.getJson;
import static com.garralin.zbph.server.BcgdTestSupport.one;
import static com.garralin.zbph.server.BcgdTestSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 核销与解挂：已办结的出库项目核销后不能解挂；解挂（resetXm）把指标退回库存，并留下一份重新锁定指标的项目副本。
 */
class ZgckUnhookTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        // 栖霞区一块 4 公顷的补充耕地指标
        exec("insert into tb_zbph_zbk_rkmx (f_id, f_sid, f_czlx, f_zblx, f_rklx, f_zbxzqdm, f_zbxzqmc, f_xmbh, f_xmmc,"
                + " f_dkid, f_dkbh, f_dlbm, f_dlmc, f_gddb, f_gdmj, f_stmj, f_cnzb, f_date, f_operdate)"
                + " values ('zgck-zb-9', 'LSHZGCK9', '1101', '01', '01', '320113', '栖霞区', 'YS-ZGCK-9', '验收项目',"
                + " 'zgck-dk-9', '9', '0101', '水田', 6, 4, 4, 0, now(), now())");
        // Seeds the balance at 4 ha of farmland and 4 ha of paddy.
        exec("insert into tb_zbph_zbk_sytj (f_id, f_zbid, f_gdmj_sy, f_stmj_sy) values ('zgck-sy-9', 'zgck-zb-9', 4, 4)");
    }

    /**
     * The first two passes go unchecked, but the last must succeed, because the balances below
     * assume the project is finished.
     */
    static String finished(String name) throws Exception {
        String xmid = postJson("/zbph/zgck/saveOrUpdate.do", SysTestSupport.token(), ZgckTest.project(name, "320113", "01")).getString("message");
        ZgckTest.pass(xmid, "xuanwu", "xuanwu123");
        ZgckTest.pass(xmid, "jiangning", "jiangning123");
        assertEquals("SUCCESS", ZgckTest.pass(xmid, "admin", "admin123").getString("status"));
        return xmid;
    }

    /**
     * Reads county totals for 320113 type 01 from the summary view; column is spliced in, so pass
     * only known names.
     */
    static double county(String column) throws Exception {
        return ((Number) one("select " + column + " from v_zbph_zbk_zbtj_xzq where zbxzqdm='320113' and zblx='01'")).doubleValue();
    }

    @Test
    void verifiedStaysAndUnhookReturnsStockWithFreshCopy() throws Exception {
        String token = SysTestSupport.token();
        String a = finished("核销项目一"), b = finished("解挂项目一");
        // Two finished projects of 1.5 ha each make 3.0 out.
        assertEquals(3.0, county("ckgd"), 1e-9);
        JSONObject v = getJson("/zbph/zgck/verification.do?approvalOffice=省厅&approvalTime=2026-12-01&verificationTime=2026-12-02&xmid=" + a, token);
        assertEquals("SUCCESS", v.getString("status"), v.toJSONString());
        assertEquals(1, ((Number) one("select f_verification from tb_zbph_zgck_xmxx where f_id=?", a)).intValue());

        // Both ids go in one request, separated by a comma.
        JSONObject u = getJson("/zbph/zgck/unhook.do?unhookInfo=作废&resetXm=true&xmid=" + a + "," + b, token);
        assertEquals("SUCCESS", u.getString("status"), u.toJSONString());
        // 解挂项目的 1.5 公顷退回库存（入库），只剩核销项目的出库；副本重新锁定 1.5 公顷
        assertEquals(4 - 1.5, county("rkgd") - county("ckgd"), 1e-9, u.toJSONString());
        assertEquals(1.5, county("sdgd"), 1e-9);
        // The verified project a is not flagged f_unhook=1.
        assertEquals(0, ((Number) one("select count(*) from tb_zbph_zgck_xmxx where f_id=? and f_unhook=1", a)).intValue());
        // b is flagged as unhooked and renamed with the -已作废- suffix.
        assertTrue(one("select f_xmmc from tb_zbph_zgck_xmxx where f_id=? and f_unhook=1", b).toString().startsWith("解挂项目一-已作废-"));
        // The copy is found by the original name, a different id and no confirmation number, and
        // holds 1.5 ha.
        assertEquals(1.5, ((Number) one("select f_bcgdsl from tb_zbph_zgck_xmxx where f_xmmc='解挂项目一' and f_id<>?"
                + " and coalesce(f_bcgdxxqrdh,'')=''", b)).doubleValue(), 1e-9);
    }
}
