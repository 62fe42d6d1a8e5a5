/*
 * Resolves CGCS2000 3-degree zone numbers and SRIDs to GeoTools coordinate reference systems. Zone
 * numbers go through getSRID and a range check, then share the SRID lookup, which decodes
 * "EPSG:<srid>" once and caches the result in a concurrent map.
 */
package com.garralin.zbph.sys.support;

import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 坐标系：按 SRID 或 CGCS2000 3 度带带号取得坐标系（4490 地理坐标、4326、4513~4533 带带号的 3 度带、
 * 4534~4554 按中央经线的 3 度带）；不支持的返回 null。
 */
public class CoordinateReferenceUtil {

    private static final Map<Integer, CoordinateReferenceSystem> CACHE = new ConcurrentHashMap<>();

    /** 3 度带带号对应的 SRID（东坐标带带号）：25 带为 4513，45 带为 4533 */
    public static int getSRID(int dh) {
        // Plain offset with no range check; for example, zone 39 gives 4527.
        return 4488 + dh;
    }

    /** 3 度带带号（25~45）对应的投影坐标系 */
    public static CoordinateReferenceSystem getCoordinateReferenceSystemForDH(int dh) {
        // Outside 25..45 the derived SRID would leave the zoned range, so it returns null instead
        // of decoding.
        if (dh < 25 || dh > 45) {
            return null;
        }
        return getCoordinateReferenceSystemForSRID(getSRID(dh));
    }

    public static CoordinateReferenceSystem getCoordinateReferenceSystemForSRID(int srid) {
        // Check-then-put is not atomic. Concurrent first calls may both decode, and either result
        // ends up cached.
        CoordinateReferenceSystem crs = CACHE.get(srid);
        if (crs == null) {
            try {
                crs = CRS.decode("EPSG:" + srid);
            } catch (Exception e) {
                // A failed decode is not cached, so the next call for the same SRID tries again.
                return null;
            }
            CACHE.put(srid, crs);
        }
        return crs;
    }
}
