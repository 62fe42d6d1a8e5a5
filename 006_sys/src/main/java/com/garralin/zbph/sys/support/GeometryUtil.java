/*
 * Wraps JTS and GeoTools operations for geometries held in a geographic CRS, mainly SRID 4490
 * degrees. The overlay methods pass both inputs through simplify to repair invalid shapes, run the
 * JTS operation, copy the first input's SRID onto the result and turn an empty result into null.
 * Area, length and buffer work in planar units: zones are picked from longitude (caculateDH3 or
 * the envelope centre), multi-zone shapes are clipped to strips from getDHPolygon, and pieces are
 * projected through projectGeometry with CRSs from CoordinateReferenceUtil. Every input must carry
 * a correct SRID, because the source CRS is looked up from it.
 */
package com.garralin.zbph.sys.support;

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
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.operation.MathTransform;

/**
 * @Description 将GEOFEATURE封装出来的工具
 **/
public class GeometryUtil {


   /**
    * Smallest projected area a polygon part must have to be kept by mergeCollection.
    */
   public static final double MixGeometryArea = 0.01;
   /**
    * Distance tolerance, in coordinate units, passed to both simplifiers in simplify.
    */
   public static final double tolerance = 0.000000008983153;
   private static final double scale = Math.pow(10, 8);
   /**
    * Fixed precision model that rounds coordinates to 1/scale, that is 1e-8.
    */
   private static PrecisionModel precisionModel = new PrecisionModel(scale);
   /**
    * Shared factory with SRID 4490 on the fixed precision model; intersectionEx and disjointEx
    * rebuild their operands on it.
    */
   private static GeometryFactory geometryFactory = new GeometryFactory(precisionModel, 4490);


   /**
    * 根据几何类型创建矢量
    */
   public static SimpleFeatureTypeBuilder createType(SimpleFeatureTypeBuilder tb, String type) throws Exception {
      //构造几何字段
      if ("Polygon".equals(type)) {
         tb.add("the_geom", Polygon.class);
      } else if ("MultiPolygon".equals(type)) {
         tb.add("the_geom", MultiPolygon.class);
      } else if ("Point".equals(type)) {
         tb.add("the_geom", Point.class);
      } else if ("MultiPoint".equals(type)) {
         tb.add("the_geom", MultiPoint.class);
      } else if ("LineString".equals(type)) {
         tb.add("the_geom", LineString.class);
      } else if ("MultiLineString".equals(type)) {
         tb.add("the_geom", MultiLineString.class);
      } else {
         // Any other name, including a different case such as "polygon", is rejected, so callers
         // must pass the exact JTS type name.
         throw new Exception("Geometry中没有该类型：" + type);
      }
      // Returns the same builder it was given, so calls can be chained.
      return tb;
   }

   /**
    * Returns the input object itself when it is valid. Otherwise it tries Douglas-Peucker and,
    * only if that result is still invalid, the topology-preserving simplifier. If neither makes it
    * valid, the last result is returned as is. The SRID is copied back after each step because the
    * simplifiers build new geometries.
    */
   public static Geometry simplify(Geometry geometry) {
      Geometry newGeometry = geometry;
      if (!newGeometry.isValid()) {
         newGeometry = DouglasPeuckerSimplifier.simplify(newGeometry, tolerance);
         newGeometry.setSRID(geometry.getSRID());
      }
      if (!newGeometry.isValid()) {
         newGeometry = TopologyPreservingSimplifier.simplify(newGeometry, tolerance);
         newGeometry.setSRID(geometry.getSRID());
      }
      return newGeometry;
   }


   /**
    * 将字符串转换成WKT格式的几何对象
    *
    * @param wkt WKT格式的字符创
    * @return Geometry对象
    */
   public static Geometry wkt2Geometry(String wkt) {
      // A ParseException is rethrown unchecked with the input text. The result takes the reader's
      // default SRID, not 4490, so callers set it before projecting.
      WKTReader wktReader = new WKTReader();
      Geometry geom = null;
      try {
         geom = wktReader.read(wkt);
      } catch (ParseException e) {
         throw new RuntimeException("Not a WKT string:" + wkt);
      }
      return geom;
   }

   public static String geometry2WKT(Geometry geom) {
      WKTWriter writer = new WKTWriter();
      return writer.write(geom);
   }

   /**
    * 几何图形相交运算，返回相交的几何图形
    *
    * @param geo1
    * @param geo2
    * @return
    */
   public static Geometry intersection(Geometry geo1, Geometry geo2) {
      Geometry geo1Valid = simplify(geo1);
      Geometry geo2Valid = simplify(geo2);
      Geometry intersectGeo = null;
      // If the overlay throws, the same operation is retried with the operands swapped. A second
      // failure propagates to the caller.
      try {
         intersectGeo = geo1Valid.intersection(geo2Valid);
      } catch (Exception e) {
         intersectGeo = geo2Valid.intersection(geo1Valid);
      }

      // An empty result becomes null, so callers test for null rather than isEmpty.
      if (intersectGeo != null && !intersectGeo.isEmpty()) {
         intersectGeo.setSRID(geo1Valid.getSRID());
      } else {
         return null;
      }
      return intersectGeo;
   }

   /**
    * 几何图形相交运算，返回相交的几何图形
    *
    * @param geo1
    * @param geo2
    * @return
    */
   public static Geometry intersectionEx(Geometry geo1, Geometry geo2) {
      Geometry geo1Valid = simplify(geo1);
      Geometry geo2Valid = simplify(geo2);

      // Rebuilds both operands on the shared fixed-precision factory. Unlike intersection there is
      // no swapped retry, so an overlay exception reaches the caller.
      Geometry geo1ValidCopy = geometryFactory.createGeometry(geo1Valid);
      Geometry geo2ValidCopy = geometryFactory.createGeometry(geo2Valid);
      Geometry intersectGeo = null;
      intersectGeo = geo1ValidCopy.intersection(geo2ValidCopy);
      if (intersectGeo != null && !intersectGeo.isEmpty()) {
         intersectGeo.setSRID(geo1Valid.getSRID());
      } else {
         intersectGeo = null;
      }
      geo1ValidCopy = null;
      geo2ValidCopy = null;
      return intersectGeo;
   }

   /**
    * 几何图形合并运算，返回合并后的几何图形
    *
    * @param geo1
    * @param geo2
    * @return
    */
   public static Geometry union(Geometry geo1, Geometry geo2) {
      Geometry geo1Valid = simplify(geo1);
      Geometry geo2Valid = simplify(geo2);
      Geometry unionGeo = null;
      // Same swapped-operand retry and null-on-empty rule as intersection.
      try {
         unionGeo = geo1Valid.union(geo2Valid);
      } catch (Exception e) {
         unionGeo = geo2Valid.union(geo1Valid);
      }

      if (unionGeo != null && !unionGeo.isEmpty()) {
         unionGeo.setSRID(geo1Valid.getSRID());
      } else {
         return null;
      }
      return unionGeo;
   }

   /**
    * 几何图形差运算，返回geo1和geo2的差集
    *
    * @param geo1
    * @param geo2
    * @return
    */
   public static Geometry difference(Geometry geo1, Geometry geo2) {
      Geometry geo1Valid = simplify(geo1);
      Geometry geo2Valid = simplify(geo2);
      // There is no fallback here: an exception from difference propagates to the caller.
      Geometry returnGeo = geo1Valid.difference(geo2Valid);
      if (returnGeo != null && !returnGeo.isEmpty()) {
         returnGeo.setSRID(geo1Valid.getSRID());
      } else {
         return null;
      }
      return returnGeo;
   }

   /**
    * 几何集合融合，返回所有几何图形的融合
    *
    * @param geo
    * @return
    */
   public static Geometry mergeCollection(Geometry geo, int dimension, int srid) {
      // Returns null for null, empty or wrong-dimension input. A collection's dimension is the
      // highest of its parts, so a mix of lines and polygons passes with dimension 2, and its
      // lines are skipped below.
      if (geo == null || geo.isEmpty() || geo.getDimension() != dimension) {
         return null;
      }

      Geometry resultGeo = null;
      Geometry tempGeo;
      for (int i = 0; i < geo.getNumGeometries(); i++) {
         tempGeo = geo.getGeometryN(i);
         if (tempGeo == null || tempGeo.isEmpty() || tempGeo.getDimension() != dimension) {
            continue;
         }
         // Sets the SRID on the part in place, so getProjectArea can look up its CRS.
         tempGeo.setSRID(srid);
         double tempArea = getProjectArea(tempGeo);
         // For polygons, parts whose projected area is under MixGeometryArea are dropped. Area is
         // also computed for other dimensions, but there it is not used.
         if (dimension == 2 && tempArea < MixGeometryArea) {
            continue;
         }
         if (resultGeo == null) {
            resultGeo = tempGeo;
            continue;
         }
         // Union is built up part by part. The first kept part is used as is, so a single
         // surviving part is returned as the original part object.
         resultGeo = resultGeo.union(tempGeo);
         resultGeo.setSRID(srid);
      }
      return resultGeo;
   }

   /**
    * 将几何图形投影到平面坐标系中去
    *
    * @param geom
    * @param prjCSR
    * @return
    */
   public static Geometry projectGeometry(Geometry geom, CoordinateReferenceSystem prjCSR) {
      // The source CRS comes from the geometry's SRID. Any failure in the lookup or the transform
      // is printed and null is returned, so callers must handle null.
      try {
         CoordinateReferenceSystem srourceCRS = CoordinateReferenceUtil.getCoordinateReferenceSystemForSRID(geom.getSRID());
         if (srourceCRS == null) {
            System.out.println();
         }
         MathTransform transform = CRS.findMathTransform(srourceCRS, prjCSR);
         Geometry prjGeo = JTS.transform(geom, transform);
         return prjGeo;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Resolves the target SRID to a CRS and delegates to the CRS overload.
    */
   public static Geometry projectGeometry(Geometry geom, int tarSRID) {
      CoordinateReferenceSystem targetCRS = CoordinateReferenceUtil.getCoordinateReferenceSystemForSRID(tarSRID);
      return projectGeometry(geom, targetCRS);
   }

   public static boolean disjointEx(Geometry geo1, Geometry geo2) {
      Geometry geo1Valid = simplify(geo1);
      Geometry geo2Valid = simplify(geo2);

      // Both operands are rebuilt on the shared factory before the disjoint test.
      geo1Valid = geometryFactory.createGeometry(geo1Valid);
      geo2Valid = geometryFactory.createGeometry(geo2Valid);

      return geo1Valid.disjoint(geo2Valid);
   }

   /**
    * 求area，进行投影
    *
    * @param geom 4490坐标系
    * @return 投影下的面积（注意单位）
    */
   public static double getProjectArea(Geometry geom) {
      try {
         int srid = geom.getSRID();
         CoordinateReferenceSystem crs = CoordinateReferenceUtil.getCoordinateReferenceSystemForSRID(srid);
         // A geometry already in a projected CRS is measured directly.
         if (crs instanceof ProjectedCRS) {
            return geom.getArea();
         }
         // A single zone means no clipping: the whole geometry is projected once with that zone's
         // CRS.
         int[] lstDHs = caculateDH3(geom);
         if (lstDHs == null || lstDHs.length == 0) {
            return 0;
         }
         CoordinateReferenceSystem prjCSR;
         double totalArea = 0;
         for (int i = 0; i < lstDHs.length; i++) {
            prjCSR = CoordinateReferenceUtil.getCoordinateReferenceSystemForDH(lstDHs[i]);
            if (prjCSR == null) {
               continue;
            }
            if (lstDHs.length == 1) {
               Geometry prjGeometry = projectGeometry(geom, prjCSR);
               prjGeometry.setSRID(CoordinateReferenceUtil.getSRID(lstDHs[i]));
               totalArea = prjGeometry.getArea();
               prjGeometry = null;
               return totalArea;
            }
            // With several zones, the geometry is clipped to each zone strip, each piece is
            // projected with its zone's CRS, and the areas are added. Pieces that are empty or
            // invalid after clipping add nothing.
            Geometry dhPolygon = getDHPolygon(lstDHs[i], geom.getSRID());
            Geometry interGeom = geom.intersection(dhPolygon);
            if (interGeom == null || interGeom.isEmpty() || !interGeom.isValid()) {
               dhPolygon = null;
               continue;
            }
            interGeom.setSRID(geom.getSRID());
            Geometry prjGeometry = projectGeometry(interGeom, prjCSR);
            prjGeometry.setSRID(CoordinateReferenceUtil.getSRID(lstDHs[i]));
            double area = prjGeometry.getArea();
            interGeom = null;
            prjGeometry = null;
            totalArea += area;
         }
         lstDHs = null;
         return totalArea;
      } catch (Exception e) {
         throw new RuntimeException("投影面积计算失败，SRID：" + geom.getSRID(), e);
      }
   }

   public static double getProjectArea(Geometry geom, int dh) {
      try {
         CoordinateReferenceSystem prjCSR = CoordinateReferenceUtil.getCoordinateReferenceSystemForDH(dh);
         // The zone is fixed by the caller. A failed projection ends in the catch and throws.
         Geometry prjGeometry = projectGeometry(geom, prjCSR);
         double area = prjGeometry.getArea();
         prjGeometry = null;
         return area;
      } catch (Exception e) {
         throw new RuntimeException("投影面积计算失败，带号：" + dh, e);
      }
   }

   /**
    * 求length，进行投影
    *
    * @param geom 4490坐标系
    * @return 投影下的长度（注意单位）
    */
   public static double getProjectLength(Geometry geom) {
      // Follows the same zone walk as getProjectArea, but a failure is printed and 0 is returned
      // instead of thrown.
      try {
         int srid = geom.getSRID();
         CoordinateReferenceSystem crs = CoordinateReferenceUtil.getCoordinateReferenceSystemForSRID(srid);
         if (crs instanceof ProjectedCRS) {
            return geom.getLength();
         }
         int[] lstDHs = caculateDH3(geom);
         if (lstDHs == null || lstDHs.length == 0) {
            return 0;
         }
         CoordinateReferenceSystem prjCSR;
         double totalLength = 0;
         for (int i = 0; i < lstDHs.length; i++) {
            prjCSR = CoordinateReferenceUtil.getCoordinateReferenceSystemForDH(lstDHs[i]);
            if (prjCSR == null) {
               continue;
            }
            if (lstDHs.length == 1) {
               Geometry prjGeometry = projectGeometry(geom, prjCSR);
               prjGeometry.setSRID(CoordinateReferenceUtil.getSRID(lstDHs[i]));
               totalLength = prjGeometry.getLength();
               prjGeometry = null;
               return totalLength;
            }
            // For polygons spanning zones, the boundary is clipped rather than the area, so the
            // cuts along the zone edges are not part of the sum.
            Geometry dhPolygon = getDHPolygon(lstDHs[i], geom.getSRID());
            Geometry interGeom = geom.getDimension() == 2
                    ? geom.getBoundary().intersection(dhPolygon) : geom.intersection(dhPolygon);
            if (interGeom == null || interGeom.isEmpty() || !interGeom.isValid()) {
               dhPolygon = null;
               continue;
            }
            interGeom.setSRID(geom.getSRID());
            Geometry prjGeometry = projectGeometry(interGeom, prjCSR);
            prjGeometry.setSRID(CoordinateReferenceUtil.getSRID(lstDHs[i]));
            double length = prjGeometry.getLength();
            totalLength += length;
            dhPolygon = null;
            prjGeometry = null;
         }
         lstDHs = null;
         return totalLength;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return 0;
   }

   /**
    * Fixed-zone variant: a failed projection prints the error and yields 0.
    */
   public static double getProjectLength(Geometry geom, int dh) {
      try {
         CoordinateReferenceSystem prjCSR = CoordinateReferenceUtil.getCoordinateReferenceSystemForDH(dh);
         Geometry prjGeometry = projectGeometry(geom, prjCSR);
         double length = prjGeometry.getLength();
         prjGeometry = null;
         return length;
      } catch (Exception e) {
         e.printStackTrace();
      }
      return 0;
   }


   /**
    * Lists the zone numbers that cover the envelope's longitude range, where zone n is centred on
    * 3n degrees. Example: minX 113.2 gives 114.7/3 = 38.2, which becomes 38; maxX 116.0 gives
    * 117.5/3 = 39.2, which becomes 39; the result is {38, 39}. The int cast truncates, which
    * equals floor only for non-negative values.
    */
   private static int[] caculateDH3(Geometry geom) {
      Envelope geoEnv = geom.getEnvelopeInternal();
      int minDH = (int) ((geoEnv.getMinX() + 1.5) / 3);
      int maxDH = (int) ((geoEnv.getMaxX() + 1.5) / 3);
      int[] lstDH = new int[maxDH - minDH + 1];
      for (int i = minDH; i <= maxDH; i++) {
         lstDH[i - minDH] = i;
      }
      return lstDH;
   }

   /**
    * Builds the strip for zone dh, running from 3*dh-1.5 to 3*dh+1.5 degrees of longitude; for dh
    * 38 that is 112.5 to 115.5. It uses the GeoTools default factory. Only latitudes 0 to 60 are
    * covered, so clipping against it drops anything outside that band.
    */
   private static Geometry getDHPolygon(int dh, int srid) {
      //求中央经线
      double centerX = dh * 3;
      //求左右边线
      double xmin = centerX - 1.5;
      double xmax = centerX + 1.5;
      double ymin = 0;
      double ymax = 60;

      //构造坐标
      Coordinate p1 = new Coordinate(xmin, ymax);
      Coordinate p2 = new Coordinate(xmin, ymin);
      Coordinate p3 = new Coordinate(xmax, ymin);
      Coordinate p4 = new Coordinate(xmax, ymax);
      GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
      Coordinate[] coords = new Coordinate[]{p1, p2, p3, p4, p1};
      LinearRing ring = geometryFactory.createLinearRing(coords);
      LinearRing[] holes = null;
      Polygon polygon = geometryFactory.createPolygon(ring, holes);
      polygon.setSRID(srid);
      return polygon;
   }

   /**
    * 获得地块的缓冲区几何
    *
    * @param blockGeo    4490坐标系的地块geo
    * @param bufferMeter 缓冲区大小（单位为米）
    * @return
    */
   public static Geometry BufferBlockGeometry(Geometry blockGeo, double bufferMeter) {

      Envelope blockEnv = blockGeo.getEnvelopeInternal();
      // One zone is chosen from the envelope's centre longitude. Example: minX 113.2 and maxX
      // 116.0 give a centre of 114.6, then 116.1/3 = 38.7, which becomes zone 38.
      int blockDH = (int) (((blockEnv.getMinX() + blockEnv.getMaxX()) / 2 + 1.5) / 3);


      CoordinateReferenceSystem cgcs2000 = CoordinateReferenceUtil
              .getCoordinateReferenceSystemForSRID(4490);
      CoordinateReferenceSystem prjCSR = CoordinateReferenceUtil
              .getCoordinateReferenceSystemForDH(blockDH);
      int cgcs2000SRID = blockGeo.getSRID();
      int prjSRID = CoordinateReferenceUtil.getSRID(blockDH);

      //统一投影到平面坐标系
      Geometry prjGeometry = projectGeometry(blockGeo, prjCSR);

      // Sets the zone SRID explicitly, because the buffer and the back projection rely on it.
      if (prjGeometry.getSRID() != prjSRID) {
         prjGeometry.setSRID(prjSRID);
      }

      String type = prjGeometry.getGeometryType();
      Geometry bufferGeoPrj;
      //创建缓冲区
      if (type.toUpperCase().equals("POINT") || type.toUpperCase().equals("MULTIPOINT")) {
         bufferGeoPrj = prjGeometry.buffer(bufferMeter);
      } else {
         bufferGeoPrj = prjGeometry.buffer(bufferMeter, 8, 2);
      }

      bufferGeoPrj.setSRID(prjSRID);

      //再投影到4490
      Geometry bufferGeo = projectGeometry(bufferGeoPrj, cgcs2000);
      // The result is in the 4490 CRS but is tagged with the input's SRID.
      bufferGeo.setSRID(cgcs2000SRID);
      bufferGeoPrj = null;
      prjGeometry = null;
      prjCSR = null;
      cgcs2000 = null;
      return bufferGeo;
   }
}
