/*
 * Tests the ledger configuration endpoints under /zbph/zbkpz: Excel import, the region tree,
 * single-value update with its change log, export, the dictionary, and re-import with and without
 * the cover flag. sheet builds an EasyExcel workbook, and input posts it and asserts success.
 * value reads a stored 2026 value for a region and type back with SQL. All calls use one token
 * fetched once before the tests.
 */
package com.garralin.zbph.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 28: ledger configuration through /zbph/zbkpz.
 */
class ZbkConfigTest {
    private static String token;

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        token = SysTestSupport.token();
    }

    /**
     * Writes one data row per array under the five-column header, so each array must list region
     * code, region name, year, type and value in that order.
     */
    static byte[] sheet(Object[]... rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<List<String>> head = Arrays.asList(Arrays.asList("行政区代码"), Arrays.asList("行政区名称"), Arrays.asList("年度"),
                Arrays.asList("配置类型"), Arrays.asList("值"));
        EasyExcel.write(out).head(head).sheet("配置").doWrite(Arrays.stream(rows).map(Arrays::asList).collect(Collectors.toList()));
        return out.toByteArray();
    }

    /**
     * Posts the file as pz.xlsx with cover as a form field, and fails the test on any status other
     * than SUCCESS.
     */
    private static String input(byte[] file, boolean cover) throws Exception {
        JSONObject body = JSON.parseObject(ZbkTestSupport.postFile("/zbph/zbkpz/input.do", token, "pz.xlsx", file,
                Map.of("cover", String.valueOf(cover))).body());
        assertEquals("SUCCESS", body.getString("status"), body.toJSONString());
        return body.toJSONString();
    }

    private static double value(String xzqdm, String type) throws Exception {
        // Fixed to the year 2026, the year every sheet in these tests imports.
        return ZbkTestSupport.number("select f_value from tb_zbph_zbk_pz where f_xzqdm=? and f_type=? and f_year='2026'", xzqdm, type);
    }

    @Test
    void importShowChangeExport() throws Exception {
        // Imports two types for 320102 and one for the city 320100, without cover.
        input(sheet(new Object[]{"320100", "南京市", "2026", "xfszbrksx", 100},
                new Object[]{"320102", "玄武区", "2026", "xfszbrksx", 30},
                new Object[]{"320102", "玄武区", "2026", "jsydzygddb", 5}), false);

        JSONObject tree = JSON.parseObject(SysTestSupport.get("/zbph/zbkpz/tree.json", token).body());
        // The first root of the tree must be the city 320100, with its counties as children.
        JSONObject city = tree.getJSONArray("data").getJSONObject(0);
        assertEquals("320100", city.getString("xzqdm"));
        JSONObject county = city.getJSONArray("children").toJavaList(JSONObject.class).stream()
                .filter(c -> "320102".equals(c.getString("xzqdm"))).findFirst().orElseThrow();
        // The county node carries one entry per imported type, two here.
        assertEquals(2, county.getJSONArray("values").size());

        String id = county.getJSONArray("values").toJavaList(JSONObject.class).stream()
                .filter(v -> "xfszbrksx".equals(v.getString("type"))).findFirst().orElseThrow().getString("id");
        // The update is addressed by the value's id, not by region and type; the reason goes into
        // the log row checked below.
        String answer = ZbkTestSupport.postJson("/zbph/zbkpz/update.do", token,
                "{\"id\":\"" + id + "\",\"value\":40,\"updateReason\":\"年度调整\"}").body();
        assertTrue(answer.contains("修改成功！"), answer);
        assertEquals(40, value("320102", "xfszbrksx"));
        // The log row for this id keeps the old value 30, the new value 40 and the reason.
        assertEquals(1, ZbkTestSupport.number("select count(*) from tb_zbph_zbk_pz_log where f_pzid=? and f_old_value=30 and f_new_value=40 and f_update_reason='年度调整'", id));

        // Exporting 320102 gives one row for each of its two values, and the updated 40 must
        // appear next to its type.
        List<Object> exported = EasyExcel.read(new ByteArrayInputStream(ZbkTestSupport.getBytes("/zbph/zbkpz/export.do?ids=320102", token)))
                .sheet().doReadSync();
        assertEquals(2, exported.size());
        assertTrue(exported.stream().anyMatch(r -> r.toString().contains("xfszbrksx") && r.toString().contains("40")), exported.toString());

        assertTrue(SysTestSupport.get("/zbph/zbkpz/dict.json", token).body().contains("xfszbrksx"));
    }

    @Test
    void reimportKeepsValuesUnlessCovered() throws Exception {
        input(sheet(new Object[]{"320104", "秦淮区", "2026", "xfszbrksx", 7}), false);
        input(sheet(new Object[]{"320104", "秦淮区", "2026", "xfszbrksx", 8}), false);
        // Without cover, importing the same region, year and type again keeps 7 and ignores 8.
        assertEquals(7, value("320104", "xfszbrksx"));
        // With cover set, the imported 9 replaces the stored value.
        input(sheet(new Object[]{"320104", "秦淮区", "2026", "xfszbrksx", 9}), true);
        assertEquals(9, value("320104", "xfszbrksx"));
    }
}
