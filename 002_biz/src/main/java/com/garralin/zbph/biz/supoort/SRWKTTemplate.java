/*
 * Builds Gauss-Kruger 3-degree-zone WKT strings for the CGCS2000 and Xian80 datums from format
 * templates, and turns a zone number into a GeoTools transform from that projected system to WGS84
 * longitude/latitude. Data flows from the zone number to findCGS2000GaussPrjSRWKTWithPrjNo, which
 * fills the template, then to findTransFormByLon, which parses the WKT and finds the transform,
 * and finally to JTS.transform for each geometry. main and test read a shapefile at a fixed path
 * and print the converted geometries as WKT. Every method is static and shares no state.
 */
package com.garralin.zbph.biz.supoort;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.shapefile.files.ShpFiles;
import org.geotools.data.shapefile.shp.ShapefileReader;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.opengis.feature.GeometryAttribute;
import org.opengis.feature.Property;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.type.GeometryType;
import org.opengis.feature.type.Name;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

public class SRWKTTemplate {

    /**
     * Reads the shapefile's shapes with the low-level ShapefileReader and prints each shape
     * reprojected to WGS84. Any exception is printed and ends the loop, and the reader is closed
     * in finally whether or not reading succeeded.
     */
    public static void main(String[] args){
        ShapefileReader r = null;
        try{
            ShpFiles sf = new ShpFiles(new File("D:\\temp\\JHK_XMFW\\65010220210001_JHK_XMFW.shp"));
            r = new ShapefileReader(sf,false,false,new GeometryFactory());

            while (r.hasNext()) {
                ShapefileReader.Record record = r.nextRecord();
                Geometry shape = (Geometry)record.shape();

                // The zone is fixed at 29, which gives central meridian 87 and false easting
                // 29500000.0. The transform is rebuilt for every record, and a null transform
                // (zone above 60 or unparsable WKT) skips the record silently.
                int projNo = 29;
                MathTransform transform = findTransFormByLon(projNo);
                if(transform != null) {
                    Geometry geomNew = JTS.transform(shape, transform);
                    System.out.println(geomNew.toText());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the same file through a ShapefileDataStore and prints diagnostics for the first
     * feature: its properties, its attributes, its geometry reprojected to WGS84, its geometry
     * type name and its CRS. The iterator is closed before the store is disposed.
     */
    public static void test(){

        ShapefileDataStore shpDataStore = null;
        SimpleFeatureIterator featureIterator = null;
        try{
            String filePath = "D:\\temp\\JHK_XMFW\\65010220210001_JHK_XMFW.shp";
            Map<String, Object> mm = ShpUtils.getShpCRSInfo(filePath);

            ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();
            shpDataStore =  (ShapefileDataStore) dataStoreFactory.createDataStore(new File(filePath).toURI().toURL());
            //设置字符编码
            shpDataStore.setCharset( Charset.forName("gb2312"));
            //获取要素源
            SimpleFeatureSource simpleFeatureSource = shpDataStore.getFeatureSource();
            //要素集合
            SimpleFeatureCollection simpleFeatureCollection = simpleFeatureSource.getFeatures();
            int  featureSize = simpleFeatureCollection.size();

            featureIterator = simpleFeatureCollection.features();
            // This is an if, not a loop, so only the first feature is inspected, and an empty file
            // prints nothing.
            if(featureIterator.hasNext()){
                SimpleFeature feature = featureIterator.next();
                List<Property> propertyList = (List<Property>)feature.getValue();
                for (Property property : propertyList) {
                    System.out.println("属性名称："+property.getName());
                    System.out.println("属性值："+property.getValue());
                    System.out.println("属性类型："+property.getType());
                    System.out.println();
                }
                List<Object> featureAttributes = feature.getAttributes();
                Geometry geometry = (Geometry) feature.getDefaultGeometry();

                // A missing degressno entry throws NullPointerException and a non-numeric one
                // throws NumberFormatException; the catch below only prints either one.
                int degressNo = Integer.parseInt(mm.get("degressno").toString());

                MathTransform transform = findTransFormByLon(degressNo);
                if(transform != null) {
                    Geometry geomNew = JTS.transform(geometry, transform);
                    System.out.println(geomNew.toText());
                }

                //图形所使用的坐标参考系
                GeometryAttribute geometryAttribute = feature.getDefaultGeometryProperty();
                CoordinateReferenceSystem coordinateReferenceSystem = geometryAttribute.getDescriptor().getCoordinateReferenceSystem();
                GeometryType geometryType = geometryAttribute.getType();  //图形类型
                Name name = geometryType.getName();
                System.out.println("要素数量："+featureSize);
                System.out.println("要素属性："+featureAttributes);
                System.out.println("要素geometry位置信息："+geometry.toText());
                System.out.println("要素geometry类型名称："+name);
                System.out.println("shp文件使用的坐标参考系："+"\n"+coordinateReferenceSystem);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(featureIterator != null){
                featureIterator.close();
            }
            if(shpDataStore != null){
                shpDataStore.dispose();
            }
        }
    }

    /**
     * Zones above 60 return null before any parsing, while zero and negative zones are not
     * rejected. The parsed CRS, despite its name destCRS, is passed as the source, with WGS84 as
     * the target. Lenient true lets GeoTools build the transform even when datum-shift information
     * is missing. A FactoryException is printed and null is returned.
     */
    public static MathTransform findTransFormByLon(int projNo) {
        if(projNo > 60) return null;
        String wkt = findCGS2000GaussPrjSRWKTWithPrjNo(projNo);
        MathTransform  transform = null;
        try {
            CoordinateReferenceSystem destCRS = CRS.parseWKT(wkt);
            transform = CRS.findMathTransform(destCRS, DefaultGeographicCRS.WGS84, true);
        } catch (FactoryException e) {
            e.printStackTrace();
        }
        return transform;
    }

    /**
     * The template has three %d slots, filled in order: the zone in the name, the zone prefixed to
     * 500000.0 as false easting, and the central meridian. Zone 29 gives false easting 29500000.0.
     */
    public static String findCGS2000GaussWithPrjNoWKTTemplate(){
        String srWkt = "PROJCS[\"CGCS2000_3_Degree_GK_Zone_%d\",GEOGCS[\"GCS_China_Geodetic_Coordinate_System_2000\",DATUM[\"D_China_2000\",SPHEROID[\"CGCS2000\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Gauss_Kruger\"],PARAMETER[\"False_Easting\",%d500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",%d],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
        return srWkt;
    }
    /**
     * The template has two %d slots, both filled with the central meridian: one in the name and
     * one in Central_Meridian. The false easting stays a plain 500000.0.
     */
    public static String findCGS2000GaussWKTTemplate(){
        String srWkt = "PROJCS[\"CGCS2000_3_Degree_CM__%d E\",GEOGCS[\"GCS_China_Geodetic_Coordinate_System_2000\",DATUM[\"D_China_2000\",SPHEROID[\"CGCS2000\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Gauss_Kruger\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",%d],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
        return srWkt;
    }
    /**
     * Same three-slot layout as the CGCS2000 zone template, but on the Xian 1980 datum and the IAG
     * 1975 spheroid.
     */
    public static String findXian80GaussWithPrjNoWKTTemplate(){
        String srWkt = "PROJCS[\"Xian80_3_Degree_GK_Zone_%d\",GEOGCS[\"Xian 1980\",DATUM[\"Xian_1980\",SPHEROID[\"IAG 1975\",6378140,298.257]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Gauss_Kruger\"],PARAMETER[\"False_Easting\",%d500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",%d],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
        return srWkt;
    }
    /**
     * Two-slot Xian 1980 counterpart of findCGS2000GaussWKTTemplate.
     */
    public static String findXian80GaussWKTTemplate(){
        String srWkt = "PROJCS[\"Xian80_3_Degree_CM__%d E\",GEOGCS[\"Xian 1980\",DATUM[\"Xian_1980\",SPHEROID[\"IAG 1975\",6378140,298.257]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Gauss_Kruger\"],PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",%d],PARAMETER[\"Scale_Factor\",1.0],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
        return srWkt;
    }
    /**
     * The central meridian is three times the zone number, so zone 29 yields 87. The arguments
     * projNo, projNo and centerlongitude match the template slots in order, and no range check is
     * made here.
     */
    public static String findCGS2000GaussPrjSRWKTWithPrjNo(int projNo){
        int centerlongitude;
        //3度带中央经线
        centerlongitude = centerlongitude = 3*projNo;
        String srWktTemplate = findCGS2000GaussWithPrjNoWKTTemplate();
        String srWKT = String.format(srWktTemplate,projNo,projNo,centerlongitude);
        return srWKT;
    }
    /**
     * Fills the Xian80 zone template the same way; for example, zone 35 gives central meridian 105
     * and false easting 35500000.0.
     */
    public static String findXian80GaussWithPrjNoWKTTemplate(int projNo){
        int  centerlongitude;
        //3度带中央经线
        centerlongitude = centerlongitude = 3*projNo;
        String srWktTemplate = findXian80GaussWithPrjNoWKTTemplate();
        String srWKT = String.format(srWktTemplate,projNo,projNo,centerlongitude);
        return srWKT;
    }
}
