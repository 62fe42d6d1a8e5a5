/*
 * Tests three settlement flows against the running server, using two tokens set up once. The
 * county token drives 解冻入库 and 承诺兑现; the city token drives the 挂钩 import, audit and unhook. Each
 * flow checks both the endpoint answer and its effect on the ledger, read through the
 * ZbtjTestSupport helpers balance, number and text. Each flow also checks that a repeated or
 * excessive request changes nothing. The private helpers build an in-memory .xlsx with excel and
 * post it with imported.
 */
package com.garralin.zbph.server;

import static com.garralin.zbph.server.ZbtjTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Indicator settlements: 解冻入库, 承诺兑现, 挂钩出库解挂入库, on ledger stock put in by the program. */
class ZbjzSettlementTest {

    /**
     * County token for the unfreeze and promise flows; the default login below serves as the city
     * account for importing, auditing and unhooking.
     */
    private static String county;
    private static String city;

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        county = SysTestSupport.token("xuanwu", "xuanwu123");
        city = SysTestSupport.token();
    }

    @Test
    void unfreezeInputEntersTheAmountAndRefusesMoreThanRemains() throws Exception {
        // Saves a record that allows 5 of indicator scale, 1 of it paddy; the new id comes back in
        // message.
        String id = postJson("/zbph/zbjz/jdrk/saveOrUpdate.do", county, Map.of("xmxx",
                Map.of("f_zbxzqdm", "320102", "f_zbgm", 5, "f_stgm", 1, "f_lscn", 0))).getString("message");
        // Enters 3 of the 5; the answer's message carries the batch number that the new ledger
        // rows hold in f_sid.
        JSONObject in = postForm("/zbph/zbjz/jdrk/unfreezeInput.do", county,
                Map.of("id", id, "zbgm", "3", "stgm", "1", "lscn", "0"));
        assertTrue(ok(in), in.toJSONString());
        assertEquals(3, number("select sum(f_gdmj) from tb_zbph_zbk_rkmx where f_sid = ? and f_zbxzqdm = '320102'",
                in.getString("message")), 1e-9);
        // f_rkstate reads 1 after this first input, even though 2 of the 5 remain.
        assertEquals("1", text("select f_rkstate from tb_zbph_zbk_jdrk where f_id = ?", id));
        // Another 2.5 exceeds the 5 - 3 = 2 left, so it is refused with the 超出剩余可入库量 message.
        JSONObject over = postForm("/zbph/zbjz/jdrk/unfreezeInput.do", county,
                Map.of("id", id, "zbgm", "2.5", "stgm", "0", "lscn", "0"));
        assertFalse(ok(over));
        assertTrue(over.getString("message").contains("超出剩余可入库量"), over.toJSONString());
    }

    @Test
    void promiseIsFulfilledFromTheBalanceOnce() throws Exception {
        // Adds stock of 4 for 320102 through the support helper so that the balance can cover the
        // 1.5 promise.
        stock(county, "320102", 4, 0);
        // The balance is compared with this earlier reading, so stock left by other tests does not
        // change the outcome.
        double before = balance("320102", "02");
        String id = postJson("/zbph/zbjz/zbcndx/saveOrUpdate.do", county, Map.of("xmxx",
                Map.of("f_zbxzqdm", "320102", "f_zbxzqmc", "玄武区", "f_zbgm", 1.5, "f_stgm", 0, "f_lscn", 0,
                        "f_dxstate", "0"))).getString("message");
        JSONObject first = postForm("/zbph/zbjz/zbcndx/fulfill.do", county, Map.of("id", id, "zblx", "02"));
        assertTrue(ok(first), first.toJSONString());
        assertEquals(before - 1.5, balance("320102", "02"), 1e-9);
        // A second fulfil is refused and the balance stays at before - 1.5, so a promise is paid
        // at most once.
        JSONObject again = postForm("/zbph/zbjz/zbcndx/fulfill.do", county, Map.of("id", id, "zblx", "02"));
        assertEquals("该承诺指标已兑现，无需重复操作。", again.getString("message"));
        assertEquals(before - 1.5, balance("320102", "02"), 1e-9);
        // Promise records cannot be deleted at all, and the exact refusal text is asserted.
        assertEquals("不支持删除操作!!!!", postForm("/zbph/zbjz/zbcndx/delete.do", county, Map.of("xmid", id))
                .getString("message"));
    }

    @Test
    void hookedProjectsImportWholeAndUnhookOnce() throws Exception {
        // a row outside the user's city, or a repeated 项目编号, fails the whole file
        assertFalse(imported(excel(List.of("GH-A", "320102"), List.of("GH-B", "320502"))));
        assertFalse(imported(excel(List.of("GH-C", "320102"), List.of("GH-C", "320115"))));
        // No row from either refused file was written, so one bad row also keeps the good rows of
        // its file (such as GH-A) out of the table.
        assertEquals(0, number("select count(*) from tb_zbph_zbk_ghckjg where f_xmbh like 'GH-%'"), 0);

        assertTrue(imported(excel(List.of("GH-D", "320102"))));
        String id = text("select f_id from tb_zbph_zbk_ghckjg where f_xmbh = 'GH-D'");
        // Approves the project with shzt 1 before it is unhooked.
        assertTrue(ok(postForm("/zbph/zbjz/ghckjg/audit.do", city, Map.of("id", id, "shzt", "1", "shyj", "同意"))));
        double before = balance("320102", "02");
        JSONObject unhook = postForm("/zbph/zbjz/ghckjg/unhook.do", city, Map.of("id", id));
        assertTrue(ok(unhook), unhook.toJSONString());
        // Unhooking adds back the 2.0 indicator scale that every row built by excel carries, as
        // type 02 stock of 320102.
        assertEquals(before + 2, balance("320102", "02"), 1e-9);
        assertEquals("1", text("select f_jgzt from tb_zbph_zbk_ghckjg where f_id = ?", id));
        // A second unhook fails and the balance stays at before + 2.
        assertFalse(ok(postForm("/zbph/zbjz/ghckjg/unhook.do", city, Map.of("id", id))));
        assertEquals(before + 2, balance("320102", "02"), 1e-9);
    }

    @Test
    void unfiledProjectIsRejectedWithoutUnhooking() throws Exception {
        assertTrue(imported(excel(List.of("GHR-1", "320102"))));
        String id = text("select f_id from tb_zbph_zbk_ghckjg where f_xmbh = 'GHR-1'");
        // Sets f_xmzt_sys to 0 directly in the database, a state the import alone does not give;
        // the audit below runs against that state.
        BcgdTestSupport.exec("update tb_zbph_zbk_ghckjg set f_xmzt_sys = '0' where f_id = ?", id);
        double before = balance("320102", "02");
        // A rejection with shzt 2 is accepted and stored, and the balance is unchanged, so nothing
        // is unhooked.
        JSONObject rejected = postForm("/zbph/zbjz/ghckjg/audit.do", city, Map.of("id", id, "shzt", "2", "shyj", "不同意"));
        assertTrue(ok(rejected), rejected.toJSONString());
        assertEquals("2", text("select f_shzt from tb_zbph_zbk_ghckjg where f_id = ?", id));
        assertEquals(before, balance("320102", "02"), 1e-9);
    }

    /**
     * A file counts as imported only when the call succeeds, no row failed and at least one row
     * was taken; a partly failed file returns false.
     */
    private static boolean imported(byte[] xlsx) throws Exception {
        JSONObject r = postFile("/zbph/zbjz/ghckjg/importExcel.do", city, "ghckjg.xlsx", xlsx, Map.of());
        if (!ok(r)) {
            return false;
        }
        JSONObject result = r.getJSONObject("data");
        // Both counts are read from the data object of the answer.
        return result.getIntValue("failCount") == 0 && result.getIntValue("successCount") > 0;
    }

    /** rows of (项目编号, 项目所在地); each a 备案 project of 2 ha in 玄武区. */
    @SafeVarargs
    private static byte[] excel(List<String>... rows) throws Exception {
        // Builds the workbook in memory; both resources are closed once the bytes have been taken.
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet s = wb.createSheet();
            // Ten header columns, and each data row below fills the same ten in the same order.
            String[] head = {"项目编号", "项目名称", "项目所在地", "补充耕地确认信息编号", "项目状态", "是否核销",
                    "指标所在行政区代码", "指标规模", "水田规模", "粮食产能"};
            Row h = s.createRow(0);
            for (int i = 0; i < head.length; i++) {
                h.createCell(i).setCellValue(head[i]);
            }
            for (int r = 0; r < rows.length; r++) {
                // Data rows start at index 1, under the header row.
                Row row = s.createRow(r + 1);
                // Only project number and location vary. Name and confirmation number are built
                // from the number: GH-D gives 挂钩项目GH-D and QR-GH-D. Scale is 2.0 with no paddy and
                // no capacity.
                Object[] v = {rows[r].get(0), "挂钩项目" + rows[r].get(0), rows[r].get(1), "QR-" + rows[r].get(0), "备案",
                        "否", "320102", 2.0, 0.0, 0.0};
                for (int i = 0; i < v.length; i++) {
                    // Doubles go into numeric cells and everything else into text cells; every
                    // value in the row is a String or a Double, so the cast cannot fail.
                    if (v[i] instanceof Double) {
                        row.createCell(i).setCellValue((Double) v[i]);
                    } else {
                        row.createCell(i).setCellValue((String) v[i]);
                    }
                }
            }
            wb.write(out);
            return out.toByteArray();
        }
    }
}
