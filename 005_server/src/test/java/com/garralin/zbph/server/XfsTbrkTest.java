/*
 * Imports parcels through input.do as a background task and checks where they land. parcelZip
 * builds a zip from CoreTestSupport's one-square shapefile with a hand-made .dbf carrying the
 * seven FIELDS. importAs uploads it and polls tb_zbph_task_manage until the newest FLTBRK task
 * leaves states 0 and 99. The tests then read the parcel table or the task's message. The second
 * test also loads a county grade limit through the config upload and shows that the limit is
 * checked on submission, not on import.
 */
package com.garralin.zbph.server;

import static com.garralin.zbph.server.BcgdTestSupport.one;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 图斑入库：input.do 上传的 shp 压缩包作为后台任务导入；图斑落入 tb_zbph_tbrk_zbmx，校验不通过的图斑写入任务日志。
 */
class XfsTbrkTest {

    /**
     * Order matters: parcelZip writes the values in this order, each as a 20-byte character field.
     */
    private static final String[] FIELDS = {"BSM", "TBBH", "ZLDWDM", "DLBM", "GDDJ", "TBDLMJ", "KCXS"};

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    /** CoreTestSupport's one-square shapefile with a .dbf of the given text values for FIELDS. */
    static byte[] parcelZip(String... values) throws Exception {
        // dBASE layout for one record: a 32-byte header, 32 bytes per field descriptor, the 0x0D
        // terminator, one deletion-flag byte, 20 bytes per field and the 0x1A end mark; for seven
        // fields that is 32 + 224 + 1 + 1 + 140 + 1 = 399 bytes.
        ByteBuffer dbf = ByteBuffer.allocate(32 + 32 * FIELDS.length + 1 + 1 + 20 * FIELDS.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        // Version 3, a zero date, one record, header length 33 + 32 × 7 = 257 and record length 1
        // + 20 × 7 = 141, then 20 reserved bytes; dBASE numbers are little-endian.
        dbf.put((byte) 3).put(new byte[3]).putInt(1).putShort((short) (33 + 32 * FIELDS.length))
                .putShort((short) (1 + 20 * FIELDS.length)).put(new byte[20]);
        for (String f : FIELDS) {
            // Each 32-byte descriptor holds the name cut or zero-padded to 11 bytes, type C, 4
            // reserved bytes, length 20, no decimals and 14 reserved bytes.
            dbf.put(java.util.Arrays.copyOf(f.getBytes(StandardCharsets.US_ASCII), 11)).put((byte) 'C').put(new byte[4])
                    .put((byte) 20).put((byte) 0).put(new byte[14]);
        }
        // End of the header, then a space flag marking the single record as not deleted.
        dbf.put((byte) 0x0D).put((byte) ' ');
        for (String v : values) {
            // Each value is padded with spaces to 20 bytes. A value longer than 20 characters
            // makes the exactly sized buffer overflow, and non-ASCII characters are replaced when
            // encoded.
            dbf.put(String.format("%-20s", v).getBytes(StandardCharsets.US_ASCII));
        }
        dbf.put((byte) 0x1A);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only the .dbf entry is swapped; the geometry and the .prj of shpZip are copied
        // unchanged, so the zip keeps one square.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(CoreTestSupport.shpZip("X", "x", true)));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                zip.putNextEntry(new ZipEntry(e.getName()));
                zip.write(e.getName().endsWith(".dbf") ? dbf.array() : b);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** Uploads the zip as the user and waits for the FLTBRK task to end; returns {status, msg}. */
    static Object[] importAs(String user, String password, byte[] zip) throws Exception {
        String token = SysTestSupport.token(user, password);
        JSONObject r = BcgdTestSupport.postFile("/zbph/xfstbrk/input.do", token, "file", "parcels.zip", zip);
        assertEquals("SUCCESS", r.getString("status"), r.toJSONString());
        // The newest FLTBRK task by creation time is taken as this upload's task, so imports must
        // not overlap.
        String sql = "select f_status from tb_zbph_task_manage where f_type='FLTBRK' order by f_createtime desc limit 1";
        Object status = one(sql);
        // Waits while there is no row or the status is 0 or 99, for at most 100 polls of 200 ms,
        // about 20 seconds.
        for (int i = 0; i < 100 && (status == null || "0".equals(status.toString()) || "99".equals(status.toString())); i++) {
            Thread.sleep(200);
            status = one(sql);
        }
        return new Object[]{status.toString(), one("select f_msg from tb_zbph_task_manage where f_type='FLTBRK' order by f_createtime desc limit 1")};
    }

    @Test
    void importedParcelsLandAndAnInvalidOneIsLogged() throws Exception {
        // ZLDWDM 320102001 is accepted for xuanwu, and its first six digits become xzqdm 320102;
        // the task message serves as the failure text.
        Object[] ok = importAs("xuanwu", "xuanwu123", parcelZip("TB-OK-1", "1", "320102001", "0101", "5", "20000", "0.1"));
        assertEquals("1", ok[0], String.valueOf(ok[1]));
        assertEquals("320102", one("select xzqdm from tb_zbph_tbrk_zbmx where bsm='TB-OK-1'"));
        assertEquals(10.0, ((Number) one("select totalgddj from tb_zbph_tbrk_zbmx where bsm='TB-OK-1'")).doubleValue(), 1e-9);

        // 320104001 lies outside xuanwu's region: the task ends in -1, the message names the
        // parcel by its BSM, and no row is written.
        Object[] bad = importAs("xuanwu", "xuanwu123", parcelZip("TB-BAD-1", "2", "320104001", "0101", "5", "20000", "0.1"));
        assertEquals("-1", bad[0]);
        assertTrue(String.valueOf(bad[1]).contains("标识码为【TB-BAD-1】的图斑所在的行政区代码，与当前用户的行政区不一致"), String.valueOf(bad[1]));
        assertEquals(0L, one("select count(*) from tb_zbph_tbrk_zbmx where bsm='TB-BAD-1'"));
    }

    @Test
    void aGradeAboveTheCountyLimitIsRefusedOnSubmission() throws Exception {
        // Admin loads the grade limit 5 for 320102 and year 2026 from a one-row sheet, with
        // cover=false.
        JSONObject pz = BcgdTestSupport.postFile("/zbph/zbkpz/input.do", SysTestSupport.token(), "file", "pz.xlsx",
                ZbkConfigTest.sheet(new Object[]{"320102", "玄武区", "2026", "jsydzygddb", 5}), "cover", "false");
        assertEquals("SUCCESS", pz.getString("status"), pz.toJSONString());
        // A grade of 7 still imports with status 1.
        assertEquals("1", importAs("xuanwu", "xuanwu123", parcelZip("TB-GD-7", "3", "320102001", "0101", "7", "20000", "0.1"))[0]);
        Object id = one("select f_id from tb_zbph_tbrk_zbmx where bsm='TB-GD-7'");
        // Passing with the comment 数据查验 fails on the limit, and the record stays at p0.
        JSONObject r = BcgdTestSupport.getJson("/zbph/xfstbrk/pass.do?comment=数据查验&ids=" + id, SysTestSupport.token("xuanwu", "xuanwu123"));
        assertEquals("FAILURE", r.getString("status"), r.toJSONString());
        assertTrue(r.getString("message").contains("耕地质量等级为【7.0】大于入库质量等级下限"), r.getString("message"));
        assertEquals("p0", one("select f_processstate from tb_zbph_tbrk_zbmx where f_id=?", id));
    }
}
