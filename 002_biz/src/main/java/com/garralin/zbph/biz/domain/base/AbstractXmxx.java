/*
 * Holds one project record as a HashMap from column names such as f_id to values, so it can be
 * filled straight from a row map. Each typed getter asks an overridable field-name method for its
 * key, reads the map and converts the value through the static obj2* helpers. Each setter puts the
 * given string under the same key. Subclasses supply getLshType, which the process controller uses
 * in its per-project lock keys.
 */
package com.garralin.zbph.biz.domain.base;

import cn.hutool.core.date.DateUtil;
import com.garralin.zbph.biz.constant.base.EnumLshType;

import java.util.Date;
import java.util.HashMap;

/**
 * 项目信息基类：一条项目记录即一行表数据，键为表的字段名（如 f_id、f_xmmc），值为字段值。
 * 各取值方法按字段名读写本映射；字段名方法可由子类覆盖以对应不同的表结构。
 */
public abstract class AbstractXmxx extends HashMap<String, Object> {

    /**
     * 流水号类型（生成流水号及加锁时使用）
     */
    public abstract EnumLshType getLshType();

    // ---------- 字段名 ----------
    public String getXmidFieldName() { return "f_id"; }
    /**
     * Field names come from instance methods, so a subclass override changes both the getter and
     * the setter that use that key. For example, overriding getXmmcFieldName to return f_name
     * makes getXmmc read f_name.
     */
    public String getXmmcFieldName() { return "f_xmmc"; }
    public String getXmbhFieldName() { return "f_xmbh"; }
    public String getLshFieldName() { return "f_lsh"; }
    public String getXzqdmFieldName() { return "f_xzqdm"; }
    public String getXzqmcFieldName() { return "f_xzqmc"; }
    public String getXmXzqdmFieldName() { return "f_xmxzqdm"; }
    public String getXmXzqmcFieldName() { return "f_xmxzqmc"; }
    public String getUserIdFieldName() { return "f_userid"; }
    public String getUserNameFieldName() { return "f_username"; }
    public String getUserTelFieldName() { return "f_usertel"; }
    public String getCreateDateFieldName() { return "f_createdate"; }
    public String getUpdateDateFieldName() { return "f_updatedate"; }
    public String getFinishDateFieldName() { return "f_finishdate"; }
    public String getBzFieldName() { return "f_bz"; }

    // ---------- 取值/赋值 ----------
    public String getXmid() { return obj2Str(get(getXmidFieldName())); }
    /**
     * Setters store the string as given; setting null keeps the key with a null value, and the
     * getter then returns null.
     */
    public void setXmid(String v) { put(getXmidFieldName(), v); }

    public String getXmmc() { return obj2Str(get(getXmmcFieldName())); }
    public void setXmmc(String v) { put(getXmmcFieldName(), v); }

    public String getXmbh() { return obj2Str(get(getXmbhFieldName())); }
    public void setXmbh(String v) { put(getXmbhFieldName(), v); }

    public String getLsh() { return obj2Str(get(getLshFieldName())); }
    public void setLsh(String v) { put(getLshFieldName(), v); }

    public String getXzqdm() { return obj2Str(get(getXzqdmFieldName())); }
    public void setXzqdm(String v) { put(getXzqdmFieldName(), v); }

    public String getXzqmc() { return obj2Str(get(getXzqmcFieldName())); }
    public void setXzqmc(String v) { put(getXzqmcFieldName(), v); }

    public String getXmXzqdm() { return obj2Str(get(getXmXzqdmFieldName())); }
    public void setXmXzqdm(String v) { put(getXmXzqdmFieldName(), v); }

    public String getXmXzqmc() { return obj2Str(get(getXmXzqmcFieldName())); }
    public void setXmXzqmc(String v) { put(getXmXzqmcFieldName(), v); }

    public String getUserId() { return obj2Str(get(getUserIdFieldName())); }
    public void setUserId(String v) { put(getUserIdFieldName(), v); }

    public String getUserName() { return obj2Str(get(getUserNameFieldName())); }
    public void setUserName(String v) { put(getUserNameFieldName(), v); }

    public String getUserTel() { return obj2Str(get(getUserTelFieldName())); }
    public void setUserTel(String v) { put(getUserTelFieldName(), v); }

    /** 创建时间（yyyy-MM-dd HH:mm:ss） */
    public String getCreateDate() { return obj2DateStr(get(getCreateDateFieldName())); }
    /**
     * A string stored through this setter comes back unchanged from the date getter, since only
     * Date values are formatted.
     */
    public void setCreateDate(String v) { put(getCreateDateFieldName(), v); }

    public String getUpdateDate() { return obj2DateStr(get(getUpdateDateFieldName())); }
    public void setUpdateDate(String v) { put(getUpdateDateFieldName(), v); }

    public String getFinishDate() { return obj2DateStr(get(getFinishDateFieldName())); }
    public void setFinishDate(String v) { put(getFinishDateFieldName(), v); }

    public String getBz() { return obj2Str(get(getBzFieldName())); }
    public void setBz(String v) { put(getBzFieldName(), v); }

    // ---------- 类型转换 ----------
    public static String obj2Str(Object obj) {
        return obj2Str(obj, null);
    }

    /**
     * null gives defaultValue, a Date is formatted by Hutool as yyyy-MM-dd HH:mm:ss, and anything
     * else uses toString. For example, BigDecimal 12.50 gives "12.50".
     */
    public static String obj2Str(Object obj, String defaultValue) {
        if (obj == null) {
            return defaultValue;
        }
        if (obj instanceof Date) {
            return DateUtil.formatDateTime((Date) obj);
        }
        return obj.toString();
    }

    /**
     * null and blank text give 0, and a Number converts directly. Other values are parsed after
     * trimming, so " 3.5 " gives 3.5, while non-numeric text throws NumberFormatException.
     */
    public static double obj2Double(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        String s = obj.toString().trim();
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /**
     * Text is parsed as a double and then cast, so "7.9" gives 7 and "-2.5" gives -2. A Number
     * uses intValue, which also truncates, and for a Long outside the int range it wraps.
     */
    public static int obj2Int(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        String s = obj.toString().trim();
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    /**
     * A Number is read as epoch milliseconds, so 0 gives 1970-01-01 UTC. Blank text gives null,
     * and other text goes to Hutool's DateUtil.parse, whose failures propagate to the caller.
     */
    public static Date obj2Date(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Date) {
            return (Date) obj;
        }
        if (obj instanceof Number) {
            return new Date(((Number) obj).longValue());
        }
        String s = obj.toString().trim();
        return s.isEmpty() ? null : DateUtil.parse(s);
    }

    /**
     * Also formats java.sql.Timestamp, a Date subclass, dropping its fractional seconds; values
     * that are not dates fall back to obj2Str.
     */
    private static String obj2DateStr(Object obj) {
        return obj instanceof Date ? DateUtil.formatDateTime((Date) obj) : obj2Str(obj);
    }
}
