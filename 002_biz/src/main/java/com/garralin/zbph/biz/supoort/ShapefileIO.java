package com.garralin.zbph.biz.supoort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.PrecisionModel;

/**
 * ESRI shapefile (.shp/.shx/.dbf/.prj) reading and writing for 2D geometries (point, multipoint, polyline,
 * polygon; Z/M values are dropped on reading) and dBASE III attributes (C, N, F, D, L).
 */
class ShapefileIO {

    static final GeometryFactory FACTORY = new GeometryFactory(new PrecisionModel(), 4490);

    /** dBASE field */
    static class Field {
        final String name;
        final char type;
        final int length;
        final int decimals;

        Field(String name, char type, int length, int decimals) {
            this.name = name;
            this.type = type;
            this.length = length;
            this.decimals = decimals;
        }
    }

    /** one feature: attributes in file order and geometry (null for a null shape) */
    static class Record {
        final Map<String, Object> attrs = new LinkedHashMap<>();
        Geometry geometry;
    }

    static class Content {
        final List<Field> fields = new ArrayList<>();
        final List<Record> records = new ArrayList<>();
    }

    private ShapefileIO() {
    }

    static String sibling(String shpPath, String ext) {
        String base = shpPath.substring(0, shpPath.length() - 4);
        for (String e : new String[]{ext.toLowerCase(), ext.toUpperCase()}) {
            File f = new File(base + e);
            if (f.exists()) {
                return f.getPath();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ reading

    static Content read(String shpPath, Charset charset) throws IOException {
        Content content = new Content();
        String dbfPath = sibling(shpPath, ".dbf");
        List<Map<String, Object>> rows = dbfPath == null ? new ArrayList<>() : readDbf(dbfPath, charset, content.fields);
        List<Geometry> shapes = readShp(shpPath);
        int n = Math.max(rows.size(), shapes.size());
        for (int i = 0; i < n; i++) {
            Record record = new Record();
            if (i < rows.size()) {
                record.attrs.putAll(rows.get(i));
            }
            record.geometry = i < shapes.size() ? shapes.get(i) : null;
            content.records.add(record);
        }
        return content;
    }

    static List<Field> readFields(String shpPath, Charset charset) throws IOException {
        List<Field> fields = new ArrayList<>();
        String dbfPath = sibling(shpPath, ".dbf");
        if (dbfPath != null) {
            ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(new File(dbfPath).toPath())).order(ByteOrder.LITTLE_ENDIAN);
            readDbfHeader(buf, charset, fields);
        }
        return fields;
    }

    private static int readDbfHeader(ByteBuffer buf, Charset charset, List<Field> fields) {
        int headerLength = buf.getShort(8) & 0xFFFF;
        for (int pos = 32; pos + 32 <= headerLength && buf.get(pos) != 0x0D; pos += 32) {
            byte[] nameBytes = new byte[11];
            buf.position(pos);
            buf.get(nameBytes);
            int len = 0;
            while (len < 11 && nameBytes[len] != 0) {
                len++;
            }
            String name = new String(nameBytes, 0, len, charset).trim();
            char type = (char) buf.get(pos + 11);
            fields.add(new Field(name, type, buf.get(pos + 16) & 0xFF, buf.get(pos + 17) & 0xFF));
        }
        return headerLength;
    }

    private static List<Map<String, Object>> readDbf(String dbfPath, Charset charset, List<Field> fields) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(new File(dbfPath).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int count = buf.getInt(4);
        int recordLength = buf.getShort(10) & 0xFFFF;
        int headerLength = readDbfHeader(buf, charset, fields);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int r = 0; r < count; r++) {
            int pos = headerLength + r * recordLength;
            if (pos + recordLength > buf.limit()) {
                break;
            }
            if (buf.get(pos) == '*') {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            int offset = pos + 1;
            for (Field field : fields) {
                byte[] raw = new byte[field.length];
                buf.position(offset);
                buf.get(raw);
                offset += field.length;
                row.put(field.name, value(field, new String(raw, charset).trim()));
            }
            rows.add(row);
        }
        return rows;
    }

    private static Object value(Field field, String text) {
        switch (Character.toUpperCase(field.type)) {
            case 'N':
            case 'F':
                if (text.isEmpty() || text.startsWith("*")) {
                    return null;
                }
                try {
                    return field.decimals > 0 ? (Object) Double.valueOf(text) : new BigDecimal(text);
                } catch (NumberFormatException e) {
                    return null;
                }
            case 'L':
                return text.isEmpty() || "?".equals(text) ? null : "YyTt".indexOf(text.charAt(0)) >= 0;
            case 'D':
                return text.length() == 8 ? text.substring(0, 4) + "-" + text.substring(4, 6) + "-" + text.substring(6) : text;
            default:
                return text;
        }
    }

    private static List<Geometry> readShp(String shpPath) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(new File(shpPath).toPath()));
        List<Geometry> shapes = new ArrayList<>();
        if (buf.limit() < 100 || buf.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) {
            throw new IOException("不是有效的shp文件：" + new File(shpPath).getName());
        }
        int pos = 100;
        while (pos + 8 <= buf.limit()) {
            buf.order(ByteOrder.BIG_ENDIAN);
            int length = buf.getInt(pos + 4) * 2;
            int start = pos + 8;
            if (start + length > buf.limit()) {
                break;
            }
            buf.order(ByteOrder.LITTLE_ENDIAN);
            shapes.add(length < 4 ? null : shape(buf, start));
            pos = start + length;
        }
        return shapes;
    }

    private static Geometry shape(ByteBuffer buf, int p) {
        int type = buf.getInt(p);
        switch (type) {
            case 1: case 11: case 21:
                return FACTORY.createPoint(new Coordinate(buf.getDouble(p + 4), buf.getDouble(p + 12)));
            case 8: case 18: case 28: {
                int numPoints = buf.getInt(p + 36);
                Coordinate[] cs = new Coordinate[numPoints];
                for (int i = 0; i < numPoints; i++) {
                    cs[i] = new Coordinate(buf.getDouble(p + 40 + i * 16), buf.getDouble(p + 48 + i * 16));
                }
                return FACTORY.createMultiPointFromCoords(cs);
            }
            case 3: case 13: case 23:
            case 5: case 15: case 25: {
                int numParts = buf.getInt(p + 36);
                int numPoints = buf.getInt(p + 40);
                int pointsAt = p + 44 + numParts * 4;
                List<Coordinate[]> parts = new ArrayList<>();
                for (int i = 0; i < numParts; i++) {
                    int from = buf.getInt(p + 44 + i * 4);
                    int to = i + 1 < numParts ? buf.getInt(p + 48 + i * 4) : numPoints;
                    Coordinate[] cs = new Coordinate[to - from];
                    for (int k = from; k < to; k++) {
                        cs[k - from] = new Coordinate(buf.getDouble(pointsAt + k * 16), buf.getDouble(pointsAt + k * 16 + 8));
                    }
                    parts.add(cs);
                }
                return type % 10 == 3 ? lines(parts) : polygons(parts);
            }
            default:
                return null;
        }
    }

    private static Geometry lines(List<Coordinate[]> parts) {
        LineString[] lines = parts.stream().map(FACTORY::createLineString).toArray(LineString[]::new);
        return lines.length == 1 ? lines[0] : FACTORY.createMultiLineString(lines);
    }

    /** clockwise rings are shells, counter-clockwise rings are holes of the shell that contains them */
    private static Geometry polygons(List<Coordinate[]> parts) {
        List<LinearRing> shells = new ArrayList<>();
        List<LinearRing> holes = new ArrayList<>();
        for (Coordinate[] cs : parts) {
            LinearRing ring = FACTORY.createLinearRing(cs);
            if (cs.length >= 4 && Orientation.isCCW(cs)) {
                holes.add(ring);
            } else {
                shells.add(ring);
            }
        }
        if (shells.isEmpty()) {
            shells.addAll(holes);
            holes.clear();
        }
        List<List<LinearRing>> holesOf = new ArrayList<>();
        shells.forEach(s -> holesOf.add(new ArrayList<>()));
        for (LinearRing hole : holes) {
            int owner = 0;
            for (int i = 0; i < shells.size(); i++) {
                if (FACTORY.createPolygon(shells.get(i)).contains(hole.getStartPoint())) {
                    owner = i;
                    break;
                }
            }
            holesOf.get(owner).add(hole);
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < shells.size(); i++) {
            polygons[i] = FACTORY.createPolygon(shells.get(i), holesOf.get(i).toArray(new LinearRing[0]));
        }
        return polygons.length == 1 ? polygons[0] : FACTORY.createMultiPolygon(polygons);
    }

    // ------------------------------------------------------------------ writing

    /**
     * @param shpPath  target .shp path (the .shx, .dbf and .prj are written beside it)
     * @param fields   attribute fields
     * @param records  features (attribute values by field name)
     * @param prj      content of the .prj file (null: none written)
     */
    static void write(String shpPath, List<Field> fields, List<Record> records, Charset charset, String prj)
            throws IOException {
        File shp = new File(shpPath);
        if (shp.getParentFile() != null) {
            shp.getParentFile().mkdirs();
        }
        String base = shpPath.substring(0, shpPath.length() - 4);
        int shapeType = shapeType(records);
        ByteArrayOutputStream shpBody = new ByteArrayOutputStream();
        ByteArrayOutputStream shxBody = new ByteArrayOutputStream();
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        int offset = 50;
        int number = 1;
        for (Record record : records) {
            byte[] content = encode(record.geometry, shapeType, box);
            ByteBuffer header = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            header.putInt(number++).putInt(content.length / 2);
            shpBody.write(header.array());
            shpBody.write(content);
            ByteBuffer index = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            index.putInt(offset).putInt(content.length / 2);
            shxBody.write(index.array());
            offset += 4 + content.length / 2;
        }
        if (box[0] > box[2]) {
            box = new double[]{0, 0, 0, 0};
        }
        Files.write(new File(base + ".shp").toPath(), concat(fileHeader(100 + shpBody.size(), shapeType, box), shpBody.toByteArray()));
        Files.write(new File(base + ".shx").toPath(), concat(fileHeader(100 + shxBody.size(), shapeType, box), shxBody.toByteArray()));
        Files.write(new File(base + ".dbf").toPath(), dbf(fields, records, charset));
        if (prj != null) {
            Files.write(new File(base + ".prj").toPath(), prj.getBytes(Charset.forName("UTF-8")));
        }
    }

    private static int shapeType(List<Record> records) {
        for (Record record : records) {
            Geometry g = record.geometry;
            if (g == null || g.isEmpty()) {
                continue;
            }
            if (g instanceof Point) return 1;
            if (g instanceof MultiPoint) return 8;
            if (g instanceof LineString || g instanceof MultiLineString) return 3;
            return 5;
        }
        return 5;
    }

    private static byte[] fileHeader(int fileBytes, int shapeType, double[] box) {
        ByteBuffer b = ByteBuffer.allocate(100);
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994);
        b.position(24);
        b.putInt(fileBytes / 2);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
        b.putDouble(box[0]).putDouble(box[1]).putDouble(box[2]).putDouble(box[3]);
        return b.array();
    }

    private static byte[] encode(Geometry g, int shapeType, double[] box) {
        if (g == null || g.isEmpty()) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0).array();
        }
        for (Coordinate c : g.getCoordinates()) {
            box[0] = Math.min(box[0], c.x);
            box[1] = Math.min(box[1], c.y);
            box[2] = Math.max(box[2], c.x);
            box[3] = Math.max(box[3], c.y);
        }
        if (shapeType == 1) {
            Coordinate c = g.getCoordinate();
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(c.x).putDouble(c.y).array();
        }
        List<Coordinate[]> parts = new ArrayList<>();
        if (shapeType == 8) {
            Coordinate[] cs = g.getCoordinates();
            ByteBuffer b = ByteBuffer.allocate(40 + cs.length * 16).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(8);
            putBox(b, g);
            b.putInt(cs.length);
            for (Coordinate c : cs) {
                b.putDouble(c.x).putDouble(c.y);
            }
            return b.array();
        }
        for (int i = 0; i < g.getNumGeometries(); i++) {
            Geometry part = g.getGeometryN(i);
            if (part instanceof Polygon) {
                Polygon polygon = (Polygon) part;
                parts.add(oriented(polygon.getExteriorRing().getCoordinates(), false));
                for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                    parts.add(oriented(polygon.getInteriorRingN(h).getCoordinates(), true));
                }
            } else {
                parts.add(part.getCoordinates());
            }
        }
        int numPoints = parts.stream().mapToInt(p -> p.length).sum();
        ByteBuffer b = ByteBuffer.allocate(44 + parts.size() * 4 + numPoints * 16).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(shapeType);
        putBox(b, g);
        b.putInt(parts.size()).putInt(numPoints);
        int start = 0;
        for (Coordinate[] part : parts) {
            b.putInt(start);
            start += part.length;
        }
        for (Coordinate[] part : parts) {
            for (Coordinate c : part) {
                b.putDouble(c.x).putDouble(c.y);
            }
        }
        return b.array();
    }

    private static void putBox(ByteBuffer b, Geometry g) {
        b.putDouble(g.getEnvelopeInternal().getMinX()).putDouble(g.getEnvelopeInternal().getMinY())
                .putDouble(g.getEnvelopeInternal().getMaxX()).putDouble(g.getEnvelopeInternal().getMaxY());
    }

    /** shells clockwise, holes counter-clockwise */
    private static Coordinate[] oriented(Coordinate[] ring, boolean ccw) {
        if (ring.length >= 4 && Orientation.isCCW(ring) != ccw) {
            Coordinate[] reversed = new Coordinate[ring.length];
            for (int i = 0; i < ring.length; i++) {
                reversed[i] = ring[ring.length - 1 - i];
            }
            return reversed;
        }
        return ring;
    }

    private static byte[] dbf(List<Field> fields, List<Record> records, Charset charset) {
        int headerLength = 32 + fields.size() * 32 + 1;
        int recordLength = 1 + fields.stream().mapToInt(f -> f.length).sum();
        ByteBuffer b = ByteBuffer.allocate(headerLength + records.size() * recordLength + 1).order(ByteOrder.LITTLE_ENDIAN);
        Calendar now = Calendar.getInstance();
        b.put((byte) 0x03).put((byte) (now.get(Calendar.YEAR) - 1900)).put((byte) (now.get(Calendar.MONTH) + 1))
                .put((byte) now.get(Calendar.DAY_OF_MONTH));
        b.putInt(records.size()).putShort((short) headerLength).putShort((short) recordLength);
        b.position(32);
        for (Field field : fields) {
            byte[] name = new byte[11];
            byte[] raw = field.name.getBytes(charset);
            System.arraycopy(raw, 0, name, 0, Math.min(10, raw.length));
            b.put(name).put((byte) field.type).putInt(0).put((byte) field.length).put((byte) field.decimals);
            b.put(new byte[14]);
        }
        b.put((byte) 0x0D);
        for (Record record : records) {
            b.put((byte) ' ');
            for (Field field : fields) {
                b.put(cell(field, record.attrs.get(field.name), charset));
            }
        }
        b.put((byte) 0x1A);
        return b.array();
    }

    private static byte[] cell(Field field, Object value, Charset charset) {
        byte[] out = new byte[field.length];
        java.util.Arrays.fill(out, (byte) ' ');
        if (value == null) {
            return out;
        }
        if (field.type == 'N') {
            String text;
            try {
                BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
                text = number.setScale(field.decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
            } catch (NumberFormatException e) {
                return out;
            }
            byte[] raw = text.getBytes(charset);
            if (raw.length <= field.length) {
                System.arraycopy(raw, 0, out, field.length - raw.length, raw.length);
            }
            return out;
        }
        byte[] raw = value.toString().getBytes(charset);
        int len = Math.min(raw.length, field.length);
        // do not cut a multi-byte character in half
        while (len > 0 && len < raw.length && !new String(raw, 0, len, charset).equals(
                value.toString().substring(0, new String(raw, 0, len, charset).length()))) {
            len--;
        }
        System.arraycopy(raw, 0, out, 0, len);
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
