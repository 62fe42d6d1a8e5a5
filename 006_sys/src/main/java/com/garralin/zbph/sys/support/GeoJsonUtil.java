/*
 * Turns WKT text into JTS geometries and converts them into GeoJSON-style net.sf.json objects.
 * toGeometry parses WKT with a shared factory that tags every geometry with SRID 4326.
 * parsePolygon2Geojson writes the geometry's own type name and then builds the coordinates for
 * each supported type. It uses parsePolygon to build ring lists and getPoint to build [x, y]
 * pairs.
 */
package com.garralin.zbph.sys.support;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class GeoJsonUtil {
    /**
     * A default PrecisionModel keeps full double precision, and 4326 becomes the SRID of every
     * geometry the readers create.
     */
    public static final GeometryFactory geometryFactory = new GeometryFactory(new PrecisionModel(), 4326);
    public static final WKTReader wktReader = new WKTReader(geometryFactory);

    public static Geometry toGeometry(String wkt) throws ParseException {
        Geometry read = new WKTReader(geometryFactory).read(wkt);

        return read;
    }

    public static JSONObject parsePolygon2Geojson(Geometry geom) throws ParseException {
        JSONObject jsonObject = new JSONObject();
        String type = geom.getGeometryType();
        jsonObject.put("type", geom.getGeometryType());
        // Type names are matched without regard to case, but the written "type" keeps
        // getGeometryType's spelling, such as "MultiPolygon".
        if ("MultiPolygon".equalsIgnoreCase(type)) {
            //MultiPolygon
            JSONArray coordJson = new JSONArray();
            // Each member polygon adds one list of rings, giving three levels of nesting, e.g. two
            // squares produce [[[5 pairs]], [[5 pairs]]].
            for (int i = 0; i < geom.getNumGeometries(); i++) {
                coordJson.add(parsePolygon(geom.getGeometryN(i)));
            }
            jsonObject.put("coordinates", coordJson);
        } else if ("Polygon".equalsIgnoreCase(type)) {
            //polygon
            jsonObject.put("coordinates", parsePolygon(geom));
        } else if ("MultiLineString".equalsIgnoreCase(type)) {
            //多线
            JSONArray coordJson = new JSONArray();
            // Each member line becomes its own list of [x, y] pairs, so two lines of 3 and 4
            // points give [[3 pairs], [4 pairs]].
            for (int i = 0; i < geom.getNumGeometries(); i++) {
                List<List<Double>> line = new ArrayList<>();
                for (Coordinate coordinate : geom.getGeometryN(i).getCoordinates()) {
                    line.add(getPoint(coordinate));
                }
                coordJson.add(line);
            }
            jsonObject.put("coordinates", coordJson);
        } else if ("Point".equalsIgnoreCase(type)) {
            //点
            jsonObject.put("coordinates", getPoint(geom.getCoordinate()));
        } else if ("MultiPoint".equalsIgnoreCase(type) || "LineString".equalsIgnoreCase(type)) {
            //多点 线
            List<List<Double>> coordJson = new ArrayList<>();
            // MultiPoint and LineString both flatten to one list of pairs; for a MultiPoint,
            // getCoordinates yields one coordinate per member point.
            for (Coordinate coordinate : geom.getCoordinates()) {
                coordJson.add(getPoint(coordinate));
            }
            jsonObject.put("coordinates", coordJson);
        } else {
            // Any other type, such as GeometryCollection or LinearRing, gets an empty coordinates
            // array rather than an exception.
            jsonObject.put("coordinates", new JSONArray());
        }
        return jsonObject;
    }

    private static JSONArray parsePolygon(Geometry geom) {
        JSONArray coordJson = new JSONArray();
        // The cast needs a Polygon, which holds for both callers because they only reach here for
        // Polygon types or MultiPolygon members.
        Polygon polygon = (Polygon) geom;
        LineString exteriorRing = polygon.getExteriorRing();
        exteriorRing.getCoordinateSequence();
        // JTS rings repeat their first point at the end, so a square's exterior yields 5 pairs,
        // not 4.
        List<List<Double>> line = new ArrayList<>();
        for (Coordinate exterior : exteriorRing.getCoordinates()) {
            line.add(getPoint(exterior));
        }
        coordJson.add(line);
        // Holes follow the exterior in index order, so a square with one square hole becomes [[5
        // pairs], [5 pairs]].
        for (int j = 0; j < polygon.getNumInteriorRing(); j++) {
            List<List<Double>> lineIn = new ArrayList<>();
            for (Coordinate internal : polygon.getInteriorRingN(j).getCoordinates()) {
                lineIn.add(getPoint(internal));
            }
            coordJson.add(lineIn);
        }
        return coordJson;
    }


    /**
     * Only x then y are kept, so any z value is dropped.
     */
    private static List<Double> getPoint(Coordinate exterior) {
        List<Double> point = new ArrayList<>();
        point.add(exterior.x);
        point.add(exterior.y);
        return point;
    }
}
