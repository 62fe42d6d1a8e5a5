/*
 * Project record for farmland-supplement approval, stored as column-name keyed values in the
 * inherited record rather than as JPA fields. It fixes both the serial-number type and the process
 * group to BCGDLX. Its typed accessors read each column through get and convert the value with
 * obj2Str, obj2Date or obj2Double. The planned-area figures have getters only.
 */
package com.garralin.zbph.biz.domain.xfsbcgdlx;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.BaseProcessXmxx;

import java.io.Serializable;
import java.util.Date;

/**
 * 补充耕地立项项目信息（表 tb_zbph_bcgdlx_xmxx）
 */
public class XfsbcgdLxXmxx extends BaseProcessXmxx implements Serializable {

    /**
     * Returned by getProcessModelGroup; it is public, so other code can look up models of this
     * group without an instance.
     */
    public static final String PROCESS_GROUP = "BCGDLX";

    /**
     * These column names are the keys used with get and put; renaming one changes which column the
     * accessors read and write.
     */
    private static final String pfwhFieldName = "f_pfwh";               // 批复文号
    private static final String pfrqFieldName = "f_pfrq";               // 批复日期
    private static final String typeFieldName = "f_type";               // 项目类型
    private static final String iswyFieldName = "f_iswy";               // 外业核查状态
    private static final String cyFinishTimeFieldName = "f_cyfinishtime"; // 数据查验完成时间
    private static final String jhjszgmFieldName = "f_jhjszgm";         // 计划建设总规模
    private static final String jhxzgdmjFieldName = "f_jhxzgdmj";       // 计划新增耕地面积
    private static final String jhxzstmjFieldName = "f_jhxzstmj";       // 计划新增水田面积
    private static final String jhxzsjdmjFieldName = "f_jhxzsjdmj";     // 计划新增水浇地面积
    private static final String jhtzgzgdmjFieldName = "f_jhtzgzgdmj";   // 计划提质改造耕地面积
    private static final String jhtzgzstmjFieldName = "f_jhtzgzstmj";   // 计划提质改造水田面积

    /**
     * The method is static, so the table name is available without an instance; it is not tied to
     * any annotation.
     */
    public static String getTableName() {
        return "tb_zbph_bcgdlx_xmxx";
    }

    @Override
    public EnumLshType getLshType() {
        return EnumLshType.BCGDLX;
    }

    @Override
    public String getProcessModelGroup() {
        return PROCESS_GROUP;
    }

    public String getPfwh() {
        return obj2Str(get(pfwhFieldName));
    }

    public void setPfwh(String v) {
        put(pfwhFieldName, v);
    }

    public Date getPfrq() {
        return obj2Date(get(pfrqFieldName));
    }

    public void setPfrq(Date v) {
        put(pfrqFieldName, v);
    }

    public String getType() {
        return obj2Str(get(typeFieldName));
    }

    public void setType(String v) {
        put(typeFieldName, v);
    }

    public Double getIswy() {
        return obj2Double(get(iswyFieldName));
    }

    public void setIswy(Double v) {
        put(iswyFieldName, v);
    }

    public Date getCyFinishTime() {
        return obj2Date(get(cyFinishTimeFieldName));
    }

    public void setCyFinishTime(Date v) {
        put(cyFinishTimeFieldName, v);
    }

    /**
     * These planned-area values are read-only in this class; they can only be filled by whatever
     * loads the record, since there are no setters.
     */
    public Double getJhjszgm() {
        return obj2Double(get(jhjszgmFieldName));
    }

    public Double getJhxzgdmj() {
        return obj2Double(get(jhxzgdmjFieldName));
    }

    public Double getJhxzstmj() {
        return obj2Double(get(jhxzstmjFieldName));
    }

    public Double getJhxzsjdmj() {
        return obj2Double(get(jhxzsjdmjFieldName));
    }

    public Double getJhtzgzgdmj() {
        return obj2Double(get(jhtzgzgdmjFieldName));
    }

    public Double getJhtzgzstmj() {
        return obj2Double(get(jhtzgzstmjFieldName));
    }
}
