/*
 * Stand-in for com.garralin.base.metadata.domain.ModelFields (outside library, not served by any registry).
 * One field of a metadata-described table (rows of tb_model_fields).
 */
package com.garralin.base.metadata.domain;

import lombok.Data;

import java.io.Serializable;

@Data
public class ModelFields implements Serializable {

    /** 字段类型：文本 */
    public static final String TYPE_TEXT = "1";
    /** 字段类型：整数 */
    public static final String TYPE_INTEGER = "2";
    /** 字段类型：数值 */
    public static final String TYPE_NUMBER = "3";
    /** 字段类型：日期时间 */
    public static final String TYPE_DATE = "4";
    /** 字段类型：空间字段 */
    public static final String TYPE_GEOMETRY = "9";

    private String id;
    private String tableName;
    private String fieldName;
    private String alias;
    private String fieldType;
    private Integer fieldLength;
    private Integer isPrimary = 0;
    private Integer isRequired = 0;
    private String excelHeader;
    private String shpField;
    private Integer srid;
    private Integer sort;
}
