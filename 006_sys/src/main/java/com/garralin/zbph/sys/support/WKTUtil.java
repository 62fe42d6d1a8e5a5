/*
 * Converts WKT text into a GeoJSON geometry string. The JTS WKTReader parses the text, toJson
 * writes the type and recurses into plain collections, coordinates builds the nested arrays for
 * each kind of geometry, and positions and position write each coordinate as [x,y]. Blank input
 * gives an empty string, and text that cannot be parsed gives an IllegalArgumentException that
 * wraps the ParseException.
 */
package com.garralin.zbph.sys.support;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

/**
 * WKT 转 GeoJSON 几何对象文本；空 WKT 得到空串
 */
public class WKTUtil {

    public static String wktToJson(String wkt) {
        if (wkt == null || wkt.trim().isEmpty()) {
            return "";
        }
        try {
            return toJson(new WKTReader().read(wkt));
        } catch (ParseException e) {
            throw new IllegalArgumentException("WKT格式有误：" + e.getMessage(), e);
        }
    }

    private static String toJson(Geometry g) {
        // In JTS the Multi* classes extend GeometryCollection, so they are excluded here and
        // written as one typed object with nested coordinates; only a plain collection lists its
        // members under geometries.
        if (g instanceof GeometryCollection && !(g instanceof MultiPoint || g instanceof MultiLineString
                || g instanceof MultiPolygon)) {
            StringBuilder sb = new StringBuilder("{\"type\":\"GeometryCollection\",\"geometries\":[");
            for (int i = 0; i < g.getNumGeometries(); i++) {
                sb.append(i > 0 ? "," : "").append(toJson(g.getGeometryN(i)));
            }
            return sb.append("]}").toString();
        }
        // getGeometryType gives the JTS type name, such as Point or MultiPolygon, and these match
        // the GeoJSON type names.
        return "{\"type\":\"" + g.getGeometryType() + "\",\"coordinates\":" + coordinates(g) + "}";
    }

    private static String coordinates(Geometry g) {
        if (g instanceof Point) {
            // An empty point has no coordinate to write, so it gets an empty array.
            return g.isEmpty() ? "[]" : position(g.getCoordinate());
        }
        if (g instanceof LineString) {
            return positions(g.getCoordinates());
        }
        if (g instanceof Polygon) {
            Polygon p = (Polygon) g;
            // The exterior ring comes first, then each hole: POLYGON((0 0,1 0,1 1,0 0)) gives
            // [[[0.0,0.0],[1.0,0.0],[1.0,1.0],[0.0,0.0]]].
            StringBuilder sb = new StringBuilder("[").append(positions(p.getExteriorRing().getCoordinates()));
            for (int i = 0; i < p.getNumInteriorRing(); i++) {
                sb.append(",").append(positions(p.getInteriorRingN(i).getCoordinates()));
            }
            return sb.append("]").toString();
        }
        // The remaining case is a Multi* geometry: the coordinates of each member, wrapped in one
        // more array level.
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < g.getNumGeometries(); i++) {
            sb.append(i > 0 ? "," : "").append(coordinates(g.getGeometryN(i)));
        }
        return sb.append("]").toString();
    }

    private static String positions(Coordinate[] cs) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < cs.length; i++) {
            sb.append(i > 0 ? "," : "").append(position(cs[i]));
        }
        return sb.append("]").toString();
    }

    private static String position(Coordinate c) {
        // Only x and y are written, so any z value is dropped; doubles print with a decimal point,
        // for example 1.0.
        return "[" + c.x + "," + c.y + "]";
    }
}
