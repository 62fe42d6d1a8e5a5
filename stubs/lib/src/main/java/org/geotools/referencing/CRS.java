/* Stand-in for the GeoTools/OpenGIS API (not served by Maven Central): only the members the project calls. */
package org.geotools.referencing;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.geotools.referencing.crs.AbstractCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

/**
 * Parses OGC/ESRI WKT (GEOGCS, PROJCS) into coordinate reference systems and finds the transforms between
 * them. The maths is done by proj4j; axis order is always x = easting/longitude, y = northing/latitude.
 * A datum shift is applied only where the WKT carries TOWGS84; otherwise only the ellipsoid changes.
 */
public final class CRS {
    private static final CRSFactory FACTORY = new CRSFactory();
    private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();

    /** WKT projection names (lower case, without '_' and blanks) to proj4 projection names. */
    private static final Map<String, String> PROJECTIONS = Map.of(
            "gausskruger", "tmerc", "transversemercator", "tmerc",
            "mercator", "merc", "mercator1sp", "merc", "mercator2sp", "merc",
            "lambertconformalconic", "lcc", "lambertconformalconic1sp", "lcc", "lambertconformalconic2sp", "lcc",
            "albers", "aea", "albersconicequalarea", "aea");
    /** WKT parameter names (normalised as above) to proj4 parameters. */
    private static final Map<String, String> PARAMETERS = Map.of(
            "falseeasting", "x_0", "falsenorthing", "y_0", "centralmeridian", "lon_0", "longitudeofcenter", "lon_0",
            "scalefactor", "k_0", "latitudeoforigin", "lat_0", "latitudeofcenter", "lat_0",
            "standardparallel1", "lat_1", "standardparallel2", "lat_2");

    private CRS() {
    }

    /**
     * Only GEOGCS and PROJCS roots with the projections listed above are accepted. Anything else
     * throws a FactoryException, unlike GeoTools, which parses many more WKT element kinds and
     * projections.
     */
    public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
        if (wkt == null || wkt.isBlank()) {
            throw new FactoryException("WKT为空");
        }
        Node root;
        try {
            root = new Parser(wkt.trim()).node();
        } catch (RuntimeException e) {
            throw new FactoryException("无法解析WKT：" + wkt, e);
        }
        String name = root.args.isEmpty() ? "" : String.valueOf(root.args.get(0));
        String kind = root.name.toUpperCase(Locale.ROOT);
        try {
            if (kind.equals("GEOGCS")) {
                String params = "+proj=longlat " + geographic(root) + " +no_defs";
                return new DefaultGeographicCRS(wkt, FACTORY.createFromParameters(name, params));
            }
            if (kind.equals("PROJCS")) {
                Node geog = root.child("GEOGCS");
                Node projection = root.child("PROJECTION");
                if (geog == null || projection == null) {
                    throw new FactoryException("PROJCS缺少GEOGCS或PROJECTION：" + wkt);
                }
                String proj = PROJECTIONS.get(norm(projection.str(0)));
                if (proj == null) {
                    throw new FactoryException("不支持的投影：" + projection.str(0));
                }
                StringBuilder params = new StringBuilder("+proj=").append(proj);
                for (Node p : root.children("PARAMETER")) {
                    String key = PARAMETERS.get(norm(p.str(0)));
                    if (key != null) {
                        params.append(" +").append(key).append('=').append(p.num(1));
                    }
                }
                Node unit = root.child("UNIT");
                if (unit != null && unit.num(1) != 1.0) {
                    params.append(" +to_meter=").append(unit.num(1));
                }
                params.append(' ').append(geographic(geog)).append(" +no_defs");
                return new DefaultProjectedCRS(wkt, FACTORY.createFromParameters(name, params.toString()));
            }
        } catch (FactoryException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new FactoryException("无法建立坐标系：" + wkt, e);
        }
        throw new FactoryException("不支持的坐标系类型：" + root.name);
    }

    /**
     * EPSG codes ("EPSG:4490" or "4490") of the systems the project works in: 4326 (WGS84), 4490 (CGCS2000),
     * 4513-4533 (CGCS2000 3-degree Gauss-Kruger zones 25-45, zone number before the false easting) and
     * 4534-4554 (the same zones by central meridian 75E-135E, false easting 500000).
     */
    public static CoordinateReferenceSystem decode(String code) throws FactoryException {
        String c = code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
        int srid;
        try {
            srid = Integer.parseInt(c.startsWith("EPSG:") ? c.substring(5) : c);
        } catch (NumberFormatException e) {
            throw new FactoryException("无法识别的坐标系编码：" + code, e);
        }
        if (srid == 4326) {
            return DefaultGeographicCRS.WGS84;
        }
        String geog = "GEOGCS[\"China Geodetic Coordinate System 2000\",DATUM[\"China_2000\",SPHEROID[\"CGCS2000\",6378137,"
                + "298.257222101]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";
        if (srid == 4490) {
            return parseWKT(geog);
        }
        if (srid >= 4513 && srid <= 4554) {
            boolean prefixed = srid <= 4533;
            int zone = prefixed ? srid - 4488 : srid - 4509;
            String name = prefixed ? "zone " + zone : "CM " + zone * 3 + "E";
            return parseWKT("PROJCS[\"CGCS2000 / 3-degree Gauss-Kruger " + name + "\"," + geog
                    + ",PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],PARAMETER[\"central_meridian\","
                    + zone * 3 + "],PARAMETER[\"scale_factor\",1],PARAMETER[\"false_easting\"," + (prefixed ? zone + "500000" : "500000")
                    + "],PARAMETER[\"false_northing\",0],UNIT[\"metre\",1]]");
        }
        throw new FactoryException("不支持的坐标系编码：" + code);
    }

    public static MathTransform findMathTransform(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS)
            throws FactoryException {
        // This strict mode never fails for a missing datum shift, unlike GeoTools, which without
        // lenient throws when the datums differ and no Bursa-Wolf parameters are known.
        return findMathTransform(sourceCRS, targetCRS, false);
    }

    /** The lenient flag is accepted for its signature: without TOWGS84 no datum shift is applied either way. */
    public static MathTransform findMathTransform(CoordinateReferenceSystem sourceCRS, CoordinateReferenceSystem targetCRS,
                                                  boolean lenient) throws FactoryException {
        if (!(sourceCRS instanceof AbstractCRS) || !(targetCRS instanceof AbstractCRS)) {
            throw new FactoryException("坐标系为空或未知：" + sourceCRS + " -> " + targetCRS);
        }
        CoordinateTransform t;
        try {
            t = TRANSFORMS.createTransform(((AbstractCRS) sourceCRS).getProj4j(), ((AbstractCRS) targetCRS).getProj4j());
        } catch (RuntimeException e) {
            throw new FactoryException("无法建立坐标转换", e);
        }
        return new Proj4jTransform(t);
    }

    /** Ellipsoid, datum shift and prime meridian of a GEOGCS node as proj4 parameters. */
    private static String geographic(Node geogcs) {
        Node datum = geogcs.child("DATUM");
        Node spheroid = datum == null ? null : datum.child("SPHEROID");
        if (spheroid == null) {
            throw new IllegalArgumentException("GEOGCS缺少SPHEROID");
        }
        double a = spheroid.num(1);
        double rf = spheroid.num(2);
        // The semi-minor axis, not +rf: proj4j 1.4 mis-reads +rf.
        StringBuilder sb = new StringBuilder("+a=").append(a).append(" +b=").append(rf == 0 ? a : a * (1 - 1 / rf));
        Node towgs84 = datum.child("TOWGS84");
        if (towgs84 != null) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < towgs84.args.size(); i++) {
                values.add(String.valueOf(towgs84.num(i)));
            }
            sb.append(" +towgs84=").append(String.join(",", values));
        }
        Node primem = geogcs.child("PRIMEM");
        if (primem != null && primem.num(1) != 0) {
            sb.append(" +pm=").append(primem.num(1));
        }
        return sb.toString();
    }

    private static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replace("_", "").replace(" ", "");
    }

    /** A transform done point by point by proj4j (its transforms keep state, hence the lock). */
    private static final class Proj4jTransform implements MathTransform {
        private final CoordinateTransform transform;

        Proj4jTransform(CoordinateTransform transform) {
            this.transform = transform;
        }

        @Override
        public synchronized void transform(double[] srcPts, int srcOff, double[] dstPts, int dstOff, int numPts) {
            // Reads and writes exactly two ordinates per point, dropping any z, whereas a GeoTools
            // MathTransform steps through the arrays by its source and target dimensions.
            ProjCoordinate src = new ProjCoordinate();
            ProjCoordinate dst = new ProjCoordinate();
            for (int i = 0; i < numPts; i++) {
                src.x = srcPts[srcOff + 2 * i];
                src.y = srcPts[srcOff + 2 * i + 1];
                transform.transform(src, dst);
                dstPts[dstOff + 2 * i] = dst.x;
                dstPts[dstOff + 2 * i + 1] = dst.y;
            }
        }
    }

    /** One WKT element: KEYWORD[arg, ...] with quoted strings, numbers, bare words and nested elements. */
    private static final class Node {
        final String name;
        final List<Object> args = new ArrayList<>();

        Node(String name) {
            this.name = name;
        }

        Node child(String key) {
            for (Object o : args) {
                if (o instanceof Node && ((Node) o).name.equalsIgnoreCase(key)) {
                    return (Node) o;
                }
            }
            return null;
        }

        List<Node> children(String key) {
            List<Node> list = new ArrayList<>();
            for (Object o : args) {
                if (o instanceof Node && ((Node) o).name.equalsIgnoreCase(key)) {
                    list.add((Node) o);
                }
            }
            return list;
        }

        String str(int i) {
            return String.valueOf(args.get(i));
        }

        double num(int i) {
            Object o = args.get(i);
            return o instanceof Double ? (Double) o : Double.parseDouble(String.valueOf(o));
        }
    }

    private static final class Parser {
        private final String s;
        private int p;

        Parser(String s) {
            this.s = s;
        }

        Node node() {
            Node n = new Node(word());
            skip();
            char open = s.charAt(p++);
            if (open != '[' && open != '(') {
                throw new IllegalArgumentException("位置" + p + "处应为[");
            }
            while (true) {
                skip();
                char c = s.charAt(p);
                if (c == ']' || c == ')') {
                    p++;
                    return n;
                }
                if (c == '"') {
                    int end = s.indexOf('"', p + 1);
                    n.args.add(s.substring(p + 1, end));
                    p = end + 1;
                } else if (Character.isDigit(c) || c == '-' || c == '+' || c == '.') {
                    int st = p;
                    while (p < s.length() && "0123456789+-.eE".indexOf(s.charAt(p)) >= 0) {
                        p++;
                    }
                    n.args.add(Double.parseDouble(s.substring(st, p)));
                } else {
                    int st = p;
                    String w = word();
                    skip();
                    if (p < s.length() && (s.charAt(p) == '[' || s.charAt(p) == '(')) {
                        p = st;
                        n.args.add(node());
                    } else {
                        n.args.add(w);
                    }
                }
                skip();
                if (s.charAt(p) == ',') {
                    p++;
                }
            }
        }

        private String word() {
            skip();
            int st = p;
            while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || s.charAt(p) == '_')) {
                p++;
            }
            return s.substring(st, p);
        }

        private void skip() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
                p++;
            }
        }
    }
}
