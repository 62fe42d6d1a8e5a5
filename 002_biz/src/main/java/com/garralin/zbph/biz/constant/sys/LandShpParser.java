/*
 * Reads a shapefile's features through ShpUtils and produces a JSON object. The object holds one
 * row per parcel with renamed attribute fields and the geometry as WKT, the file's coordinate
 * reference info, and the total vertex count across all geometries.
 */
package com.garralin.zbph.biz.constant.sys;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.supoort.ShpUtils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandShpParser {

    /**
     * Any failure in reading, in WKT parsing, or from a feature with no the_geom value is rethrown
     * as a RuntimeException that names the path.
     */
    public static JSONObject parse(String shpPath){
        JSONObject result = new JSONObject();
        try {
            // Each map is one feature's attributes keyed by the source column names, plus the_geom
            // for its geometry.
            List<Map<String, Object>> shpInfo = ShpUtils.getShpGCSProperties(shpPath);
            // Running total of vertices over all features, returned as cordCount.
            int cordCount = 0;
            WKTReader wktReader=new WKTReader();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> map : shpInfo) {
                // Copies the uppercase source columns into lowercase f_ keys; a missing column
                // simply becomes a null entry.
                Map<String, Object> gd = new HashMap<>();
                gd.put("f_dikuai_no", map.get("DIKUAI_NO"));
                gd.put("f_pl_name", map.get("PL_NAME"));
                gd.put("f_dikuai_area", map.get("DIKUAIAREA"));
                gd.put("f_purpose", map.get("PURPOSE"));
                gd.put("f_map_no", map.get("MAP_NO"));
                gd.put("f_patchtype", map.get("PATCHTYPE"));
                gd.put("f_landtype", map.get("LANDTYPE"));
                gd.put("f_avggrade1", map.get("AVGGRADE1"));
                gd.put("f_avggrade2", map.get("AVGGRADE2"));
                // Every row repeats the bare file name without its directory.
                gd.put("f_shp_name", new File(shpPath).getName());
                // The geometry is stored in its string form, which is then parsed back with
                // WKTReader below to count its points.
                gd.put("f_shap", map.get("the_geom").toString());
                rows.add(gd);
                Geometry geometry=wktReader.read(map.get("the_geom").toString());
                // getNumPoints counts every vertex, so a closed ring's repeated end point counts
                // twice; a square polygon contributes 5.
                int np=geometry.getNumPoints();
                cordCount+= np;
            }
            // The coordinate reference info is read once for the whole file after all rows are
            // built.
            Map crs = ShpUtils.getShpCRSInfo(shpPath);
            result.put("dkzb", rows);
            result.put("spatialInfo", crs);
            result.put("cordCount", cordCount);
        }
        catch (Exception ex){
            throw new RuntimeException("shp文件解析失败：" + shpPath, ex);

        }
        return result;
    }
}
