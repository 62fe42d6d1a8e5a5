/*
 * Wraps one imported land parcel as a keyed set of values in the base record, stored in the table
 * that getTableName names. The four region field-name overrides return only two keys, so the
 * project region and the parcel's own region both read xzqdm and xzqmc. Numeric attributes go
 * through num, which accepts numbers and numeric text. getShape turns a stored geometry, WKT or
 * hex WKB back into a JTS Geometry. The process group is saved per parcel, and FLTBRK is used when
 * none was saved.
 */
package com.garralin.zbph.biz.domain.xfsgdtbrk;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.BaseProcessXmxx;

import java.io.Serializable;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKTReader;

/**
 * 图斑入库明细（表 tb_zbph_tbrk_zbmx）。图斑属性按导入文件的字段名（小写、无前缀）存放，
 * 行政区字段即图斑所在县。
 */
public class ZbkTbrkDetail extends BaseProcessXmxx implements Serializable {

    public static final String DEFAULT_PROCESS_GROUP = "FLTBRK";

    private static final String xzqdmFieldName = "xzqdm";
    private static final String xzqmcFieldName = "xzqmc";
    private static final String bsmFieldName = "bsm";
    private static final String tbbhFieldName = "tbbh";
    private static final String dlbmFieldName = "dlbm";
    private static final String dlmcFieldName = "dlmc";
    private static final String gddbFieldName = "gddb";
    private static final String gddjFieldName = "gddj";
    private static final String tbdlmjFieldName = "tbdlmj";
    private static final String kcxsFieldName = "kcxs";
    private static final String zldwdmFieldName = "zldwdm";
    private static final String rklxFieldName = "rklx";
    /**
     * The serial number is stored under rksid even though the accessors are named Rklsh, so any
     * lookup by key must use rksid.
     */
    private static final String rklshFieldName = "rksid";
    /**
     * These four keys have only setters in this class, so nothing here reads them back.
     */
    private static final String totalGddjFieldName = "totalgddj";
    private static final String taskidFieldName = "taskid";
    private static final String xttbmjFieldName = "xttbmj";
    private static final String xttbdlmjFieldName = "xttbdlmj";
    private static final String processGroupFieldName = "processgroup";
    private static final String shapeFieldName = "shape";

    public static String getTableName() {
        return "tb_zbph_tbrk_zbmx";
    }

    @Override
    public EnumLshType getLshType() {
        return EnumLshType.ZBK;
    }

    /**
     * 流程分组随图斑保存（导入时写入），未写入时为 FLTBRK。
     */
    @Override
    public String getProcessModelGroup() {
        String group = getProcessGroup();
        // An empty string counts the same as a missing one: a parcel saved with group "" or with
        // no group reports FLTBRK, while one saved with "BCGDYS" reports BCGDYS.
        return group == null || group.isEmpty() ? DEFAULT_PROCESS_GROUP : group;
    }

    public String getProcessGroup() {
        return obj2Str(get(processGroupFieldName));
    }

    public void setProcessGroup(String v) {
        put(processGroupFieldName, v);
    }

    @Override
    public String getXzqdmFieldName() {
        return xzqdmFieldName;
    }

    @Override
    public String getXzqmcFieldName() {
        return xzqmcFieldName;
    }

    /**
     * 图斑的项目行政区即其所在行政区。
     */
    @Override
    public String getXmXzqdmFieldName() {
        return xzqdmFieldName;
    }

    @Override
    public String getXmXzqmcFieldName() {
        return xzqmcFieldName;
    }

    public String getBsm() {
        return obj2Str(get(bsmFieldName));
    }

    public String getTbbh() {
        return obj2Str(get(tbbhFieldName));
    }

    public String getDlbm() {
        return obj2Str(get(dlbmFieldName));
    }

    public String getDlmc() {
        return obj2Str(get(dlmcFieldName));
    }

    public Double getGddb() {
        // Grades and areas go through num rather than obj2Double, so both numeric values and text
        // values from the import are accepted.
        return num(get(gddbFieldName));
    }

    public Double getGddj() {
        return num(get(gddjFieldName));
    }

    public Double getTbdlmj() {
        return num(get(tbdlmjFieldName));
    }

    public Double getKcxs() {
        return num(get(kcxsFieldName));
    }

    public String getZldwdm() {
        return obj2Str(get(zldwdmFieldName));
    }

    public String getRklx() {
        return obj2Str(get(rklxFieldName));
    }

    public void setRklx(String v) {
        put(rklxFieldName, v);
    }

    public String getRklsh() {
        return obj2Str(get(rklshFieldName));
    }

    public void setRklsh(String v) {
        put(rklshFieldName, v);
    }

    public void setTotalGddj(Double v) {
        put(totalGddjFieldName, v);
    }

    public void setTaskid(String v) {
        put(taskidFieldName, v);
    }

    public void setXttbmj(Double v) {
        put(xttbmjFieldName, v);
    }

    public void setXttbdlmj(Double v) {
        put(xttbdlmjFieldName, v);
    }

    /**
     * 图形可能是几何对象，也可能是库中读出的 WKT 或十六进制 WKB。
     */
    public Geometry getShape() {
        Object value = get(shapeFieldName);
        // A null or an already built Geometry is returned as it is; casting null is allowed and
        // yields null.
        if (value == null || value instanceof Geometry) {
            return (Geometry) value;
        }
        String text = value.toString().trim();
        try {
            // Text made only of hex digits is treated as hex WKB; anything else, including text
            // with spaces or letters past F, goes to the WKT branch.
            if (text.matches("^[0-9A-Fa-f]+$")) {
                return new WKBReader().read(WKBReader.hexToBytes(text));
            }
            // A leading SRID=...; prefix, as in EWKT, is cut off before parsing, so
            // "SRID=4326;POINT(1 2)" is read as POINT(1 2), and the SRID number is not applied to
            // the result.
            return new WKTReader().read(text.startsWith("SRID=") ? text.substring(text.indexOf(';') + 1) : text);
        } catch (ParseException e) {
            // Parse failures become an unchecked IllegalStateException that keeps the JTS message
            // and cause, so callers need no throws clause.
            throw new IllegalStateException("图形数据无法解析：" + e.getMessage(), e);
        }
    }

    public void setShape(Geometry v) {
        put(shapeFieldName, v);
    }

    private static Double num(Object value) {
        // Null and blank text both give null, so an empty cell from the import reads as missing,
        // not as zero.
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        // Numbers convert directly, so Integer 3 gives 3.0. Text is trimmed and then parsed, so "
        // 12.5 " gives 12.5, while text that is not a number, such as "abc", throws
        // NumberFormatException from Double.valueOf.
        return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
    }
}
