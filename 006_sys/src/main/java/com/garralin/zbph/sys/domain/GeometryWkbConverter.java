/*
 * Converts between JTS geometries and the string a geometry column is read and written as. Writing
 * gives WKT, prefixed with SRID=n; when the geometry carries a positive SRID. Reading parses the
 * column's hex text as WKB.
 */
package com.garralin.zbph.sys.domain;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * 行政区图形列（PostGIS geometry）与 com.vividsolutions 图形互转：
 * 读取时数据库返回十六进制 EWKB，写入时给出 EWKT（SRID=n;WKT），由数据库转换为 geometry。
 */
@Converter
public class GeometryWkbConverter implements AttributeConverter<Geometry, String> {

    @Override
    public String convertToDatabaseColumn(Geometry geometry) {
        if (geometry == null) {
            return null;
        }
        String wkt = new WKTWriter().write(geometry);
        // An SRID of 0 or less is left off. For example, a point with SRID 4490 is written as
        // SRID=4490;POINT (1 2).
        return geometry.getSRID() > 0 ? "SRID=" + geometry.getSRID() + ";" + wkt : wkt;
    }

    @Override
    public Geometry convertToEntityAttribute(String hex) {
        // A null or empty column gives a null geometry.
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        try {
            return new WKBReader().read(WKBReader.hexToBytes(hex));
        } catch (ParseException e) {
            // The checked parse error becomes an unchecked exception that keeps the cause.
            throw new IllegalStateException("图形解析失败：" + e.getMessage(), e);
        }
    }
}
