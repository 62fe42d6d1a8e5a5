/*
 * Checks two spatial helpers of the zgck endpoints against a 2-hectare indicator seeded for region
 * 320111. For repeatVerify, a project is saved whose occupied plot is a square, then a disjoint
 * square passes and an overlapping one fails with a message naming the project and plot. For
 * blockSplit, two projects each cut 1 ha from the same indicator plot, one after the other.
 * dlGroupArea sums the plots posted to dataVerity by plot id and land class. The @BeforeAll rows
 * are shared by every test in the class.
 */
package com.garralin.zbph.server;

import static com.garralin.zbph.server.BcgdTestSupport.exec;
import static com.garralin.zbph.server.BcgdTestSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

/**
 * 出库项目的空间辅助：重叠检查（分析服务的已用地块图层）报出重叠项目的名称；地类面积按地块、地类汇总可用面积。
 */
class ZgckSpatialTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
        // 浦口区一块 2 公顷的补充耕地指标
        exec("insert into tb_zbph_zbk_rkmx (f_id, f_sid, f_czlx, f_zblx, f_rklx, f_zbxzqdm, f_zbxzqmc, f_xmbh, f_xmmc,"
                + " f_dkid, f_dkbh, f_dlbm, f_dlmc, f_gddb, f_gdmj, f_stmj, f_cnzb, f_date, f_operdate)"
                + " values ('zgck-zb-11', 'LSHZGCK11', '1101', '01', '01', '320111', '浦口区', 'YS-ZGCK-11', '验收项目',"
                + " 'zgck-dk-11', '11', '0101', '水田', 6, 2, 2, 0, now(), now())");
        // Seeds f_gdmj_sy and f_stmj_sy at 2 for indicator zgck-zb-11, its available balance.
        exec("insert into tb_zbph_zbk_sytj (f_id, f_zbid, f_gdmj_sy, f_stmj_sy) values ('zgck-sy-11', 'zgck-zb-11', 2, 2)");
    }

    /**
     * Builds a closed WKT square with its lower-left corner at (x, y) and side d, repeating the
     * first point to close the ring. For example, square(1, 2, 0.5) gives POLYGON((1.0 2.0, 1.5
     * 2.0, 1.5 2.5, 1.0 2.5, 1.0 2.0)).
     */
    static String square(double x, double y, double d) {
        return "POLYGON((" + x + " " + y + ", " + (x + d) + " " + y + ", " + (x + d) + " " + (y + d) + ", " + x + " " + (y + d) + ", " + x + " " + y + "))";
    }

    @Test
    void repeatVerifyNamesTheOverlappingProject() throws Exception {
        String token = SysTestSupport.token();
        // the project's occupied range, saved through the program, is the analysis service's layer of plots in use
        JSONObject project = ZgckTest.project("重叠检查项目", "320111", "01");
        // Plot D7 spans 118.70 to 118.71 by 32.10 to 32.11.
        project.put("zygdfwDetails", List.of(Map.of("dkbh", "D7", "dkmj", 1.0, "shape", square(118.70, 32.10, 0.01))));
        assertEquals("SUCCESS", postJson("/zbph/zgck/saveOrUpdate.do", token, project).getString("status"));

        // This square starts at 118.72, clear of D7, so there is no overlap.
        assertEquals("SUCCESS", postJson("/zbph/zgck/repeatVerify.do", token, List.of(square(118.72, 32.10, 0.01))).getString("status"));
        // Shifted by half a side, this square shares a 0.005 by 0.005 corner with D7.
        JSONObject r = postJson("/zbph/zgck/repeatVerify.do", token, List.of(square(118.705, 32.105, 0.01)));
        assertEquals("FAILURE", r.getString("status"));
        assertEquals("与项目【重叠检查项目】中地块编号为【D7】的地块存在重叠情况，请检查数据！", r.getString("message"));
    }

    @Test
    void blockSplitCutsEachProjectsAreaAndCutsAgainFromWhatIsLeft() throws Exception {
        String token = SysTestSupport.token();
        // Gives indicator plot zgck-dk-11 a shape in SRID 4490, so blockSplit has geometry to cut
        // from.
        exec("insert into tb_zbph_zbk_rkdk (f_id, f_dkid, f_shape) values ('zgck-rkdk-11', 'zgck-dk-11', ST_GeomFromText(?, 4490))",
                square(118.90, 32.30, 0.01));
        for (String xmid : List.of("split-1", "split-2")) {
            // Each project asks for 1 ha of zgck-zb-11.
            exec("insert into tb_zbph_zgck_bcgddk (f_id, f_xmid, f_zbid, f_bcgdmj) values (?, ?, 'zgck-zb-11', 1)", xmid, xmid);
            // Splits one project at a time, so the second cut comes from what the first one left.
            assertEquals("SUCCESS", BcgdTestSupport.getJson("/zbph/zgck/blockSplit?xmid=" + xmid, token).getString("status"));
        }
        // Measures each area as geography in m², divides by 10000 to get hectares and rounds to
        // two places. Two values of 1.00 mean both cuts got 1 ha.
        assertEquals("1.00,1.00", BcgdTestSupport.one("select string_agg(round((ST_Area(f_shape::geography) / 10000)::numeric, 2)::text,"
                + " ',') from tb_zbph_zgck_bcgddk where f_zbid='zgck-zb-11' and f_issplit=1"));
    }

    static Map<String, Object> block(String dkId, double x, double w, String dlbm, double kcxs) {
        // Builds a rectangle w wide and 100 high in wkid 4528, so its area is w × 100 m²; w = 100
        // gives 10000 m², or 1 ha. kcxs is passed as an attribute.
        return Map.of("dk_id", dkId, "wkid", "4528", "wkt", "POLYGON((" + x + " 3550000, " + (x + w) + " 3550000, " + (x + w)
                + " 3550100, " + x + " 3550100, " + x + " 3550000))", "attributes", Map.of("dlbm", dlbm, "dlmc", "地类" + dlbm, "kcxs", kcxs));
    }

    @Test
    void dlGroupAreaSumsUsableAreaPerPlotAndLandClass() throws Exception {
        String token = SysTestSupport.token();
        // Plot 1 gets two 0101 parts (1 ha with kcxs 0.1, and 2 ha with kcxs 0), and plot 2 gets
        // one 0102 part of 1 ha. The data field holds the task id: 1 × (1 − 0.1) + 2 = 2.9 for
        // plot 1.
        String id = postJson("/zbph/zgck/dataVerity.do", token, List.of(block("1", 40500000, 100, "0101", 0.1),
                block("1", 40500200, 200, "0101", 0), block("2", 40500500, 100, "0102", 0))).getString("data");
        JSONObject data = BcgdTestSupport.getJson("/zbph/zgck/dlGroupArea.do?taskId=" + id, token).getJSONObject("data");
        // 0.9 公顷（扣除 10%）与 2 公顷同属 0101 合为一行
        assertEquals(1, data.getJSONArray("1").size(), data.toJSONString());
        assertEquals(2.9, data.getJSONArray("1").getJSONObject(0).getDoubleValue("area"), 1e-9);
        // Plot 2 stays under its own key, with its own land class and area.
        assertEquals("0102", data.getJSONArray("2").getJSONObject(0).getString("dlbm"));
        assertEquals(1.0, data.getJSONArray("2").getJSONObject(0).getDoubleValue("area"), 1e-9);
    }
}
