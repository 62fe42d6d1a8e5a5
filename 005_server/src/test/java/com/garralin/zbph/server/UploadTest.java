/*
 * Drives the upload endpoints over HTTP against the server started by WebProgram. Each test posts
 * its file as the multipart field "file" through CoreTestSupport.postFile, with a token fetched
 * once in start, and reads the fastjson answer. The cases are a zipped shapefile, coordinate text
 * with a closed and an open ring, refusals of an empty file and of a zip without a .prj, a stored
 * file fetched back through the URL that getUrl.do returns, and GraphicAnalysis.do with a type
 * parameter.
 */
package com.garralin.zbph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 13 and 14: /upload parses uploaded parcel files and resolves stored files' URLs. */
class UploadTest {

    private static String token;

    @BeforeAll
    static void start() throws Exception {
        // WebProgram.start is synchronized and does its work only on the first call, so every test
        // class may call it while the server starts once per JVM; the login on the next line needs
        // the server up.
        WebProgram.start();
        token = SysTestSupport.token();
    }

    /**
     * Extra form fields come from params; Map.of() sends none.
     */
    private static JSONObject post(String path, String name, byte[] content, Map<String, String> params) throws Exception {
        return JSON.parseObject(CoreTestSupport.postFile(path, token, "file", name, content, params).body());
    }

    @Test
    void zippedShapefileGivesItsPolygonAndAttributes() throws Exception {
        // The third shpZip argument is what separates this upload from the refused one in
        // emptyFileAndZipWithoutPrjAreRefused, where false yields the missing .prj message.
        JSONObject body = post("/upload/uploadData.do", "land.zip", CoreTestSupport.shpZip("DKBH", "D-01", true), Map.of());
        // The whole body is the failure message, so a refusal shows the server's reason.
        assertEquals("SUCCESS", body.getString("status"), body.toString());
        JSONObject feature = body.getJSONObject("data").getJSONArray("properties").getJSONObject(0);
        assertEquals("D-01", feature.getString("DKBH"));
        // A square of 0.001 degrees at 120, 30, returned as a MULTIPOLYGON whose ring ends on its
        // first point.
        assertEquals("MULTIPOLYGON (((120 30, 120 30.001, 120.001 30.001, 120.001 30, 120 30)))", feature.getString("wkt"));
        // The name reported is that of the .shp inside the zip, not land.zip.
        assertEquals("land.shp", body.getJSONObject("data").getString("fileName"));
    }

    @Test
    void coordinateTextGivesPolygonsAndAnOpenRingIsRefused() throws Exception {
        // A header section gives the coordinate system, 3-degree zones and zone 40; then come one
        // parcel line and its points J1 to J4, with J1 repeated to close the ring.
        String txt = "[属性描述]\n坐标系=2000国家大地坐标系\n几度分带=3\n带号=40\n[地块坐标]\n"
                + "5,1.0,DK1,一号地块,面,,耕地,0101,@\nJ1,1,3400000,40500000\nJ2,1,3400000,40500100\n"
                + "J3,1,3400100,40500100\nJ4,1,3400100,40500000\nJ1,1,3400000,40500000\n";
        JSONObject map = post("/upload/uploadData.do", "dk.txt", txt.getBytes(StandardCharsets.UTF_8), Map.of())
                .getJSONObject("data").getJSONObject("geoJsonMap");
        assertEquals("40", map.getString("带号"));
        JSONObject dk = map.getJSONArray("geometries").getJSONObject(0);
        assertEquals("DK1", dk.getString("dkbh"));
        // The WKT puts the fourth column first: J2's 3400000,40500100 becomes the point 40500100
        // 3400000.
        assertEquals("POLYGON ((40500000 3400000, 40500100 3400000, 40500100 3400100, 40500000 3400100, 40500000 3400000))",
                dk.getString("wkt"));
        // Dropping the closing J1 line leaves a ring that ends on J4, which the server refuses.
        String open = txt.replace("J4,1,3400100,40500000\nJ1,1,3400000,40500000\n", "J4,1,3400100,40500000\n");
        assertEquals("面状图形坐标有不封闭情况，请核实！",
                post("/upload/uploadData.do", "dk.txt", open.getBytes(StandardCharsets.UTF_8), Map.of()).getString("message"));
    }

    @Test
    void emptyFileAndZipWithoutPrjAreRefused() throws Exception {
        assertEquals("上传的文件为空", post("/upload/uploadData.do", "a.zip", new byte[0], Map.of()).getString("message"));
        assertEquals("压缩包中缺少空间定义 .prj文件！",
                post("/upload/uploadData.do", "land.zip", CoreTestSupport.shpZip("DKBH", "D-01", false), Map.of()).getString("message"));
    }

    @Test
    void storedFileUrlResolvesToItsContent() throws Exception {
        byte[] content = "占补平衡".getBytes(StandardCharsets.UTF_8);
        String path = post("/upload/uploadOne.do", "note.txt", content, Map.of()).getJSONObject("data").getString("createPath");
        // The stored path goes into the query unencoded, and the returned URL is fetched below
        // without the token.
        String url = JSON.parseObject(SysTestSupport.get("/upload/getUrl.do?path=" + path, token).body()).getString("data");
        HttpResponse<byte[]> file = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, file.statusCode());
        assertEquals("占补平衡", new String(file.body(), StandardCharsets.UTF_8));
    }

    @Test
    void graphicAnalysisMapsParcelAttributes() throws Exception {
        JSONObject body = post("/upload/GraphicAnalysis.do", "parcel.zip", CoreTestSupport.shpZip("DIKUAI_NO", "G7", true),
                Map.of("type", "xmq"));
        assertEquals("SUCCESS", body.getString("status"), body.toString());
        JSONObject data = body.getJSONObject("data");
        assertEquals("zip", data.getString("fileType"));
        JSONObject geometry = data.getJSONObject("geoJsonMap").getJSONArray("geometries").getJSONObject(0);
        assertEquals("G7", geometry.getString("dkbh"));
        // Only the start of the ring is checked here.
        assertTrue(geometry.getString("wkt").startsWith("MULTIPOLYGON (((120 30"));
        assertTrue(data.getString("createPath").endsWith("parcel.zip"));
    }
}
