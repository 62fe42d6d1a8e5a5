/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.data.shapefile.shp;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.shapefile.files.ShpFiles;

/**
 * Reads the geometries of a .shp file (ESRI Shapefile Technical Description, 1998): points as Point,
 * multipoints as MultiPoint, polylines as MultiLineString, polygons as MultiPolygon (clockwise rings are
 * shells, counter-clockwise rings the holes of the shell that holds them); Z values are kept, M values dropped.
 * The whole file is read at once, so no file stays open.
 */
public class ShapefileReader {
    private final ByteBuffer buf;
    private final int end;
    private final int shapeType;
    private final GeometryFactory factory;
    private int pos = 100;

    /**
     * The strict and useMemoryMapped arguments are ignored and the whole .shp is read into memory
     * at once, whereas GeoTools reads the file through a channel, optionally memory-mapped, and
     * keeps it open until close().
     */
    public ShapefileReader(ShpFiles shpFiles, boolean strict, boolean useMemoryMapped, GeometryFactory gf)
            throws IOException {
        File shp = shpFiles.get("shp");
        if (shp == null) {
            throw new IOException("找不到shp文件：" + shpFiles.getTypeName() + ".shp");
        }
        this.buf = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        if (buf.limit() < 100 || buf.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) {
            throw new IOException("不是有效的shp文件：" + shp.getName());
        }
        this.end = Math.min(buf.limit(), buf.getInt(24) * 2);
        this.shapeType = buf.order(ByteOrder.LITTLE_ENDIAN).getInt(32);
        this.factory = gf;
    }

    /** The geometry class that this file's records are read as. */
    public Class<? extends Geometry> getGeometryBinding() {
        switch (shapeType % 10) {
            case 1:
                return Point.class;
            case 8:
                return MultiPoint.class;
            case 3:
                return MultiLineString.class;
            default:
                return MultiPolygon.class;
        }
    }

    /** The file was read whole, so nothing stays open. */
    public void close() throws IOException {
    }

    public boolean hasNext() throws IOException {
        return pos + 12 <= end;
    }

    public Record nextRecord() throws IOException {
        if (!hasNext()) {
            throw new IOException("shp文件已读完");
        }
        int length = buf.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4) * 2;
        int content = pos + 8;
        pos = content + length;
        return new Record(read(content));
    }

    /**
     * Only the shape is carried here, whereas a GeoTools record also exposes its record number,
     * type and bounding box.
     */
    public static class Record {
        private final Object shape;

        Record(Object shape) {
            this.shape = shape;
        }

        public Object shape() {
            return shape;
        }
    }

    private Geometry read(int off) throws IOException {
        buf.order(ByteOrder.LITTLE_ENDIAN);
        int type = buf.getInt(off);
        boolean z = type == 11 || type == 13 || type == 15 || type == 18;
        switch (type) {
            case 0:
                return empty();
            case 1:
            case 11:
            case 21:
                return factory.createPoint(new Coordinate(buf.getDouble(off + 4), buf.getDouble(off + 12),
                        z ? buf.getDouble(off + 20) : Coordinate.NULL_ORDINATE));
            case 8:
            case 18:
            case 28: {
                int n = buf.getInt(off + 36);
                return factory.createMultiPoint(points(off + 40, n, z));
            }
            case 3:
            case 13:
            case 23:
            case 5:
            case 15:
            case 25: {
                int numParts = buf.getInt(off + 36);
                int numPoints = buf.getInt(off + 40);
                int pointsOff = off + 44 + 4 * numParts;
                Coordinate[] all = points(pointsOff, numPoints, z);
                List<Coordinate[]> parts = new ArrayList<>();
                for (int i = 0; i < numParts; i++) {
                    int from = buf.getInt(off + 44 + 4 * i);
                    int to = i + 1 < numParts ? buf.getInt(off + 44 + 4 * (i + 1)) : numPoints;
                    Coordinate[] part = new Coordinate[to - from];
                    System.arraycopy(all, from, part, 0, to - from);
                    parts.add(part);
                }
                return type % 10 == 3 ? lines(parts) : polygons(parts);
            }
            default:
                throw new IOException("不支持的shp几何类型：" + type);
        }
    }

    private Coordinate[] points(int off, int n, boolean z) {
        Coordinate[] cs = new Coordinate[n];
        int zOff = off + 16 * n + 16;
        for (int i = 0; i < n; i++) {
            double zv = z && zOff + 8 * i + 8 <= buf.limit() ? buf.getDouble(zOff + 8 * i) : Coordinate.NULL_ORDINATE;
            cs[i] = new Coordinate(buf.getDouble(off + 16 * i), buf.getDouble(off + 16 * i + 8), zv);
        }
        return cs;
    }

    private Geometry empty() {
        switch (shapeType % 10) {
            case 1:
                return factory.createPoint((Coordinate) null);
            case 8:
                return factory.createMultiPoint(new Coordinate[0]);
            case 3:
                return factory.createMultiLineString(new LineString[0]);
            default:
                return factory.createMultiPolygon(new Polygon[0]);
        }
    }

    private MultiLineString lines(List<Coordinate[]> parts) {
        List<LineString> lines = new ArrayList<>();
        for (Coordinate[] part : parts) {
            if (part.length == 1) {
                part = new Coordinate[] {part[0], new Coordinate(part[0])};
            }
            if (part.length > 1) {
                lines.add(factory.createLineString(part));
            }
        }
        return factory.createMultiLineString(lines.toArray(new LineString[0]));
    }

    private MultiPolygon polygons(List<Coordinate[]> parts) {
        List<Coordinate[]> shells = new ArrayList<>();
        List<Coordinate[]> holes = new ArrayList<>();
        for (Coordinate[] part : parts) {
            Coordinate[] ring = close(part);
            if (ring.length < 4) {
                continue;
            }
            (isCCW(ring) ? holes : shells).add(ring);
        }
        List<List<Coordinate[]>> shellHoles = new ArrayList<>();
        for (int i = 0; i < shells.size(); i++) {
            shellHoles.add(new ArrayList<>());
        }
        for (Coordinate[] hole : holes) {
            Envelope he = envelope(hole);
            int best = -1;
            double bestArea = Double.MAX_VALUE;
            for (int i = 0; i < shells.size(); i++) {
                Envelope se = envelope(shells.get(i));
                if (se.contains(he) && CGAlgorithms.isPointInRing(hole[0], shells.get(i)) && se.getArea() < bestArea) {
                    best = i;
                    bestArea = se.getArea();
                }
            }
            if (best >= 0) {
                shellHoles.get(best).add(hole);
            } else {
                // A ring inside no shell is a shell written the wrong way round.
                shells.add(hole);
                shellHoles.add(new ArrayList<>());
            }
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < shells.size(); i++) {
            List<Coordinate[]> hs = shellHoles.get(i);
            LinearRing[] rings = new LinearRing[hs.size()];
            for (int j = 0; j < hs.size(); j++) {
                rings[j] = factory.createLinearRing(hs.get(j));
            }
            polygons[i] = factory.createPolygon(factory.createLinearRing(shells.get(i)), rings);
        }
        return factory.createMultiPolygon(polygons);
    }

    private static boolean isCCW(Coordinate[] ring) {
        try {
            return CGAlgorithms.isCCW(ring);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Coordinate[] close(Coordinate[] part) {
        if (part.length == 0 || part[0].equals2D(part[part.length - 1])) {
            return part;
        }
        Coordinate[] closed = new Coordinate[part.length + 1];
        System.arraycopy(part, 0, closed, 0, part.length);
        closed[part.length] = new Coordinate(part[0]);
        return closed;
    }

    private static Envelope envelope(Coordinate[] ring) {
        Envelope e = new Envelope();
        for (Coordinate c : ring) {
            e.expandToInclude(c);
        }
        return e;
    }
}
