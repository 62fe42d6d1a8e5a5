/*
 * Writes rows carrying WKT text as a Shapefile set. Every WKT is parsed and the overall envelope
 * grown, each geometry is encoded as a record content, and the .shp and .shx files are written
 * with word-based lengths and offsets. Then the rows' attributes go to a .dbf in the same order,
 * so record i matches dbf row i. Missing geometry becomes a null-shape record, so the two stay
 * aligned.
 */
package com.garralin.zbph.sys.support;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 把带 WKT 字段的记录写成 Shapefile（.shp/.shx/.dbf）。
 * geometryType 为 Point、LineString/MultiLineString 或 Polygon/MultiPolygon；属性按 encoding 写入 dbf，
 * 数值列写为 N，日期列写为 D，其余写为 C。
 */
public class ShapeUtil {

    /**
     * Shape type codes used in file headers and record contents; NULL marks a record without
     * geometry.
     */
    private static final int NULL = 0, POINT = 1, POLYLINE = 3, POLYGON = 5;

    public static void write2Shape(String shpPath, String encoding, String geometryType, String wktField,
                                   List<String> attrKeys, List<Map<String, Object>> data) throws IOException {
        // Resolved before parsing, so an unsupported type fails before any file is opened.
        int type = shapeType(geometryType);
        List<Geometry> geoms = new ArrayList<>();
        WKTReader reader = new WKTReader();
        Envelope all = new Envelope();
        for (Map<String, Object> row : data) {
            Object wkt = row.get(wktField);
            Geometry g = null;
            // Null or blank WKT leaves g null. It still adds a list entry so record numbers stay
            // aligned with dbf rows, but it does not widen the envelope.
            if (wkt != null && !wkt.toString().trim().isEmpty()) {
                try {
                    g = reader.read(wkt.toString());
                } catch (ParseException e) {
                    // Parse failures become IOException. Nothing has been written yet because the
                    // outputs are opened later.
                    throw new IOException("WKT解析失败：" + e.getMessage(), e);
                }
                all.expandToInclude(g.getEnvelopeInternal());
            }
            geoms.add(g);
        }
        // All contents are encoded before writing because the .shp header needs the total file
        // length.
        List<byte[]> records = new ArrayList<>();
        for (Geometry g : geoms) {
            records.add(content(g, type));
        }
        // Strips a trailing .shp in any case, so "out/roads.SHP" and "out/roads" both give base
        // "out/roads".
        String base = shpPath.replaceAll("(?i)\\.shp$", "");
        // Lengths are in 16-bit words. The 100-byte header is 50 words, and each record adds 4
        // words for its 8-byte header plus half its content length. For example, one point record
        // of 20 bytes gives 50 + 4 + 10 = 64 words.
        int shpWords = 50;
        for (byte[] r : records) {
            shpWords += 4 + r.length / 2;
        }
        try (OutputStream shp = Files.newOutputStream(Paths.get(base + ".shp"));
             OutputStream shx = Files.newOutputStream(Paths.get(base + ".shx"))) {
            shp.write(header(shpWords, type, all));
            // Each index entry is 8 bytes, or 4 words, so 3 records give 50 + 12 = 62 words.
            shx.write(header(50 + 4 * records.size(), type, all));
            // Word offset in the .shp of the current record's header, starting just past the
            // 50-word file header.
            int offset = 50;
            for (int i = 0; i < records.size(); i++) {
                byte[] r = records.get(i);
                // Record headers are big-endian with 1-based record numbers, while contents are
                // little-endian.
                shp.write(ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(r.length / 2).array());
                shp.write(r);
                shx.write(ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putInt(offset).putInt(r.length / 2).array());
                offset += 4 + r.length / 2;
            }
        }
        // The dbf gets the same rows in the same order, written after .shp and .shx are closed.
        writeDbf(base + ".dbf", Charset.forName(encoding), attrKeys, data);
    }

    private static int shapeType(String geometryType) {
        // The polygon test runs first, so "MultiPolygon" gives 5, "MultiLineString" gives 3 and
        // "MultiPoint" gives 1. A null type becomes "" and throws.
        String t = geometryType == null ? "" : geometryType.toLowerCase();
        if (t.contains("polygon")) {
            return POLYGON;
        }
        if (t.contains("line")) {
            return POLYLINE;
        }
        if (t.contains("point")) {
            return POINT;
        }
        throw new IllegalArgumentException("不支持的图形类型：" + geometryType);
    }

    private static byte[] header(int words, int type, Envelope e) {
        ByteBuffer b = ByteBuffer.allocate(100);
        // File code 9994 goes big-endian at byte 0; bytes 4 to 23 stay zero and the length goes at
        // byte 24.
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        // After the length the order switches to little-endian for version 1000 at byte 28, the
        // shape type at 32 and the box at 36; the Z and M ranges stay zero.
        b.putInt(words).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(type);
        // An envelope never expanded, because there are no rows or none has geometry, is null, so
        // zeros are written for the box.
        boolean none = e.isNull();
        b.putDouble(none ? 0 : e.getMinX()).putDouble(none ? 0 : e.getMinY())
                .putDouble(none ? 0 : e.getMaxX()).putDouble(none ? 0 : e.getMaxY());
        return b.array();
    }

    private static byte[] content(Geometry g, int type) {
        // Null or empty geometry gives a 4-byte content holding only type 0, which is 2 words.
        if (g == null || g.isEmpty()) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(NULL).array();
        }
        if (type == POINT) {
            // Only the first coordinate is written, so a multipoint keeps just its first point.
            // The content is a 4-byte type plus two doubles, 20 bytes.
            Coordinate c = g.getCoordinate();
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(POINT).putDouble(c.x).putDouble(c.y).array();
        }
        List<Coordinate[]> parts = new ArrayList<>();
        // Each polygon ring or line component becomes one part. In a polygon layer LineString
        // components are kept as parts too, while polygons in a line layer match neither branch
        // and add nothing.
        for (int i = 0; i < g.getNumGeometries(); i++) {
            Geometry part = g.getGeometryN(i);
            if (type == POLYGON && part instanceof Polygon) {
                Polygon p = (Polygon) part;
                parts.add(ring(p.getExteriorRing().getCoordinates(), true));
                for (int h = 0; h < p.getNumInteriorRing(); h++) {
                    parts.add(ring(p.getInteriorRingN(h).getCoordinates(), false));
                }
            } else if (part instanceof LineString) {
                parts.add(part.getCoordinates());
            }
        }
        int points = 0;
        for (Coordinate[] p : parts) {
            points += p.length;
        }
        Envelope e = g.getEnvelopeInternal();
        // Size is 4 (type) + 32 (box) + 4 (part count) + 4 (point count) = 44, plus 4 per part
        // index and 16 per point. A square with one 5-point ring takes 44 + 4 + 80 = 128 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + 4 * parts.size() + 16 * points).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(type).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
        b.putInt(parts.size()).putInt(points);
        int start = 0;
        for (Coordinate[] p : parts) {
            // Each part index is the position of its first point in the shared point array; parts
            // of 5 and 4 points give 0 and 5.
            b.putInt(start);
            start += p.length;
        }
        for (Coordinate[] p : parts) {
            for (Coordinate c : p) {
                b.putDouble(c.x).putDouble(c.y);
            }
        }
        return b.array();
    }

    /** 外环顺时针、内环逆时针 */
    private static Coordinate[] ring(Coordinate[] cs, boolean outer) {
        // Reverses when the orientation is wrong for the role: outer and counter-clockwise, or
        // inner and clockwise. It works on a copy, so the array passed in is left unchanged.
        if (CGAlgorithms.isCCW(cs) == outer) {
            Coordinate[] r = Arrays.copyOf(cs, cs.length);
            // Swaps from both ends inward; the middle element of an odd-length ring stays in
            // place.
            for (int i = 0; i < r.length / 2; i++) {
                Coordinate t = r[i];
                r[i] = r[r.length - 1 - i];
                r[r.length - 1 - i] = t;
            }
            return r;
        }
        return cs;
    }

    private static void writeDbf(String path, Charset cs, List<String> keys, List<Map<String, Object>> data)
            throws IOException {
        int n = keys.size();
        char[] types = new char[n];
        int[] lengths = new int[n];
        int[] decimals = new int[n];
        for (int i = 0; i < n; i++) {
            // A column is N when every non-null value is a Number and D when every one is a Date;
            // otherwise it is C. An all-null column is C with width 1.
            boolean number = true, date = true, any = false;
            int len = 1;
            for (Map<String, Object> row : data) {
                Object v = row.get(keys.get(i));
                if (v == null) {
                    continue;
                }
                any = true;
                number &= v instanceof Number;
                date &= v instanceof Date;
                // Width is counted in bytes of the target charset; for example, two CJK characters
                // count 6 in UTF-8.
                len = Math.max(len, v.toString().getBytes(cs).length);
                // Any Double, Float or BigDecimal gives the column 6 decimals. The value is reset
                // to 0 below if the column is not N.
                if (v instanceof Double || v instanceof Float || v instanceof java.math.BigDecimal) {
                    decimals[i] = 6;
                }
            }
            types[i] = any && number ? 'N' : any && date ? 'D' : 'C';
            // N columns are 19 wide, D columns 8 for yyyyMMdd, and C columns the longest value
            // capped at 254.
            lengths[i] = types[i] == 'N' ? 19 : types[i] == 'D' ? 8 : Math.min(254, len);
            if (types[i] != 'N') {
                decimals[i] = 0;
            }
        }
        // Starts at 1 for the deletion-flag byte that begins each record.
        int recordLength = 1;
        for (int l : lengths) {
            recordLength += l;
        }
        // 32-byte file header, a 32-byte descriptor per column, and a 1-byte terminator; 3 columns
        // give 129.
        short headerLength = (short) (32 + 32 * n + 1);
        // The extra final byte holds the 0x1A end marker.
        ByteBuffer b = ByteBuffer.allocate(headerLength + recordLength * data.size() + 1).order(ByteOrder.LITTLE_ENDIAN);
        Calendar now = Calendar.getInstance();
        // Version byte 3, then the date as year minus 1900, 1-based month (Calendar months start
        // at 0) and day. Record count, header length and record length follow, little-endian;
        // bytes 12 to 31 stay zero.
        b.put((byte) 3).put((byte) (now.get(Calendar.YEAR) - 1900)).put((byte) (now.get(Calendar.MONTH) + 1))
                .put((byte) now.get(Calendar.DAY_OF_MONTH)).putInt(data.size()).putShort(headerLength)
                .putShort((short) recordLength).position(32);
        for (int i = 0; i < n; i++) {
            // Names are cut to 10 bytes and the 11th byte is left zero. The cut is by bytes, so it
            // can split a multibyte character.
            byte[] name = fit(keys.get(i).getBytes(cs), 10);
            int at = b.position();
            b.put(name).position(at + 11);
            // Type byte at descriptor offset 11, then width and decimal count at 16 and 17; each
            // descriptor spans 32 bytes.
            b.put((byte) types[i]).position(at + 16);
            b.put((byte) lengths[i]).put((byte) decimals[i]).position(at + 32);
        }
        // 0x0D ends the field descriptor array.
        b.put((byte) 0x0D);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        for (Map<String, Object> row : data) {
            // A space flag marks the record as not deleted.
            b.put((byte) ' ');
            for (int i = 0; i < n; i++) {
                Object v = row.get(keys.get(i));
                // Dates become yyyyMMdd, and N columns with decimals become fixed 6-place text;
                // 3.5 gives "3.500000". Integers use toString, and null leaves the cell all
                // spaces.
                String s = v == null ? "" : types[i] == 'D' ? day.format((Date) v)
                        : types[i] == 'N' && decimals[i] > 0 ? String.format("%." + decimals[i] + "f", ((Number) v).doubleValue())
                        : v.toString();
                byte[] bytes = fit(s.getBytes(cs), lengths[i]);
                byte[] cell = new byte[lengths[i]];
                Arrays.fill(cell, (byte) ' ');
                // Numbers are right-aligned and other values left-aligned; "42" in a 19-wide N
                // cell is 17 spaces followed by "42".
                int from = types[i] == 'N' ? lengths[i] - bytes.length : 0;
                System.arraycopy(bytes, 0, cell, from, bytes.length);
                b.put(cell);
            }
        }
        // 0x1A end-of-file marker in the byte reserved for it.
        b.put((byte) 0x1A);
        Files.write(Paths.get(path), b.array());
    }

    private static byte[] fit(byte[] bytes, int max) {
        // Returns the same array when it fits; otherwise the first max bytes.
        return bytes.length <= max ? bytes : Arrays.copyOf(bytes, max);
    }
}
