package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 6 and 7: /zbph/{serviceName} reads and writes a table described by metadata rows, exports it to Excel and to
 * a shapefile and imports both back. The table and its metadata are made here.
 */
class GenericTableTest {

    private static final String S = "/zbph/h2parcel/";
    private static String token;

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        token = SysTestSupport.token();
        try (Connection c = WebProgram.db(); Statement s = c.createStatement()) {
            s.execute("create table if not exists tb_h2_parcel (f_id varchar(64) primary key, f_dkbh varchar(20),"
                    + " f_dkmj numeric, f_jsrq timestamp, f_shape geometry, f_userid varchar(64), f_createdate timestamp)");
            s.execute("insert into tb_model_objectinfo values ('h2parcel','h2parcel','tb_h2_parcel','测试地块')"
                    + " on conflict do nothing");
            s.execute("insert into tb_model_fields (f_id,f_table_name,f_field_name,f_alias,f_field_type,f_is_primary,"
                    + "f_is_required,f_shp_field,f_sort) values"
                    + " ('h2p1','tb_h2_parcel','f_id','主键','1',1,0,null,0),"
                    + " ('h2p2','tb_h2_parcel','f_dkbh','地块编号','1',0,1,'DKBH',1),"
                    + " ('h2p3','tb_h2_parcel','f_dkmj','地块面积','3',0,0,'DKMJ',2),"
                    + " ('h2p4','tb_h2_parcel','f_jsrq','建设日期','4',0,0,'JSRQ',3),"
                    + " ('h2p5','tb_h2_parcel','f_shape','图形','9',0,0,null,4),"
                    + " ('h2p6','tb_h2_parcel','f_userid','创建人','1',0,0,null,5),"
                    + " ('h2p7','tb_h2_parcel','f_createdate','创建时间','4',0,0,null,6) on conflict do nothing");
        }
    }

    private static void save(String dkbh, double dkmj) throws Exception {
        JSONObject body = JSON.parseObject(CoreTestSupport.postJson(S + "saveOrUpdate.do", token, "{\"f_dkbh\":\"" + dkbh
                + "\",\"f_dkmj\":" + dkmj + ",\"f_jsrq\":\"2026-01-02 03:04:05\","
                + "\"f_shape\":\"POLYGON((120 30,120 30.001,120.001 30.001,120.001 30,120 30))\"}").body());
        assertEquals("SUCCESS", body.getString("status"), body.toString());
    }

    private static JSONObject list(String filter, String sort) throws Exception {
        return JSON.parseObject(SysTestSupport.get(S + "listPage.json?filterParam=" + URLEncoder.encode(filter, StandardCharsets.UTF_8)
                + "&sortParam=" + sort, token).body());
    }

    private static byte[] download(String path) throws Exception {
        HttpResponse<byte[]> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebProgram.BASE + S + path))
                .build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, r.statusCode());
        return r.body();
    }

    private static void deleteAll() throws Exception {
        for (Object row : list("Q_f_dkbh_S_LK=H2", "").getJSONArray("rows")) {
            SysTestSupport.get(S + "delete.do?id=" + ((JSONObject) row).getString("f_id"), token);
        }
        assertEquals(0, list("Q_f_dkbh_S_LK=H2", "").getIntValue("total"));
    }

    @Test
    void rowsAreSavedListedReadExportedAndImportedBack() throws Exception {
        save("H2-A", 1.5);
        save("H2-B", 2.25);
        JSONObject page = list("Q_f_dkbh_S_IN=H2-A,H2-B;Q_f_dkmj_N_NE=9", "SORT_f_dkbh_DESC");
        assertEquals(2, page.getIntValue("total"), page.toString());
        JSONObject first = page.getJSONArray("rows").getJSONObject(0);
        assertEquals("H2-B", first.getString("f_dkbh"));
        assertEquals("1", first.getString("f_userid"), "the signed-in admin is the creator");
        assertTrue(first.get("f_createdate") != null);
        assertEquals("POLYGON((120 30,120 30.001,120.001 30.001,120.001 30,120 30))", first.getString("f_shape"));
        JSONObject detail = JSON.parseObject(SysTestSupport.get(S + "detail.json?id=" + first.getString("f_id"), token).body());
        assertEquals(2.25, detail.getJSONObject("data").getDoubleValue("f_dkmj"));

        byte[] excel = download("exportExcel.do?filterParam=Q_f_dkbh_S_LK%3DH2");
        byte[] shp = download("exportShp.do?filterParam=Q_f_dkbh_S_LK%3DH2");
        deleteAll();
        JSONObject imported = JSON.parseObject(CoreTestSupport.postFile(S + "importExcel.do", token, "file", "parcels.xlsx",
                excel, Map.of()).body());
        assertEquals(2, imported.getJSONObject("data").getIntValue("successCount"), imported.toString());
        try (Connection c = WebProgram.db(); java.sql.ResultSet rs = c.createStatement().executeQuery(
                "select f_jsrq::text, f_dkmj from tb_h2_parcel where f_dkbh = 'H2-A'")) {
            assertTrue(rs.next());
            assertEquals("2026-01-02 03:04:05", rs.getString(1));
            assertEquals(1.5, rs.getDouble(2));
        }

        deleteAll();
        imported = JSON.parseObject(CoreTestSupport.postFile(S + "importShp.do", token, "file", "parcels.zip", shp, Map.of()).body());
        assertEquals(2, imported.getJSONObject("data").getIntValue("total"), imported.toString());
        JSONArray rows = list("Q_f_dkbh_S_LK=H2", "SORT_f_dkbh_ASC").getJSONArray("rows");
        assertEquals(1.5, rows.getJSONObject(0).getDoubleValue("f_dkmj"));
        // importShp keeps the MULTIPOLYGON that /upload/uploadData.do gives for the same file (UploadTest)
        assertTrue(rows.getJSONObject(1).getString("f_shape").startsWith("MULTIPOLYGON(((120 30,120 30.001,120.001 30.001,"), rows.toString());
    }

    @Test
    void listViewsHaveTheirFields() throws Exception {
        JSONArray fields = JSON.parseObject(SysTestSupport.get("/zbph/zgck/findFields.json", token).body()).getJSONArray("data");
        assertEquals("f_id", fields.getJSONObject(0).getString("fieldName"), fields.toString());
    }

    @Test
    void unknownServiceAndWrongFileTypeFail() throws Exception {
        JSONObject unknown = JSON.parseObject(SysTestSupport.get("/zbph/nosuchservice/listPage.json", token).body());
        assertEquals("FAILURE", unknown.getString("status"));
        assertTrue(unknown.getString("message").contains("参数有误"), unknown.toString());
        JSONObject bad = JSON.parseObject(CoreTestSupport.postFile(S + "importExcel.do", token, "file", "a.txt",
                "x".getBytes(StandardCharsets.UTF_8), Map.of()).body());
        assertTrue(bad.getString("message").contains("不支持的文件格式"), bad.toString());
    }
}
