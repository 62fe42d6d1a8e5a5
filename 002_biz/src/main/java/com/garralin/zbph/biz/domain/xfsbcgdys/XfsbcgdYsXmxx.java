/*
 * Holds one acceptance record for supplementary cultivated land as a set of named values, read and
 * written through the get, put and obj2 conversion helpers inherited from BaseProcessXmxx. Each
 * private constant is the key for one value, and each getter and setter pair uses the same
 * constant, so changing a key changes both sides at once. Areas, quality grades and the
 * field-check status come back as Double, the approval, acceptance and check-finish times as Date,
 * and codes and document numbers as String. getLshType and getProcessModelGroup supply the
 * serial-number type and process group that the base class declares for subclasses to fill in.
 */
package com.garralin.zbph.biz.domain.xfsbcgdys;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.BaseProcessXmxx;

import java.io.Serializable;
import java.util.Date;

/**
 * 补充耕地验收项目信息（表 tb_zbph_bcgdys_xmxx）
 */
public class XfsbcgdYsXmxx extends BaseProcessXmxx implements Serializable {

    /**
     * Returned unchanged by getProcessModelGroup, so it is the same for every record of this type,
     * unlike ZbkTbrkDetail, where the group is stored per record.
     */
    public static final String PROCESS_GROUP = "BCGDYS";

    /**
     * Each getter reads and each setter writes under this exact string, so a key that differs from
     * the stored name leaves the getter finding nothing under it.
     */
    private static final String lxCodeFieldName = "f_lx_code"; // 立项项目编号
    private static final String typeFieldName = "f_type"; // 项目类型
    private static final String pfwhFieldName = "f_pfwh"; // 批复文号
    private static final String pfrqFieldName = "f_pfrq"; // 批复日期
    private static final String ysrqFieldName = "f_ysrq"; // 验收日期
    /**
     * The field-check status is kept and returned as a Double rather than a boolean or a code, so
     * callers compare it as a number.
     */
    private static final String iswyFieldName = "f_iswy"; // 外业核查状态
    private static final String cyFinishTimeFieldName = "f_cyfinishtime"; // 数据查验完成时间
    private static final String yszgmFieldName = "f_ys_gm_zgm"; // 验收建设总规模
    private static final String bcgdmjFieldName = "f_bcgdmj"; // 补充耕地面积
    private static final String bcstmjFieldName = "f_bcstmj"; // 补充水田面积
    private static final String bcsjdmjFieldName = "f_bcsjdmj"; // 补充水浇地面积
    private static final String tzgzgdmjFieldName = "f_tzgzgdmj"; // 提质改造耕地面积
    private static final String tzgzstmjFieldName = "f_tzgzstmj"; // 提质改造水田面积
    private static final String tzjzgdmjFieldName = "f_tzjzgdmj"; // 提质改造旱改水后耕地面积
    private static final String tzjzstmjFieldName = "f_tzjzstmj"; // 提质改造旱改水后水田面积
    private static final String rkbcgdmjFieldName = "f_rk_bcgdmj"; // 入库补充耕地面积
    /**
     * This key is f_jzgdmj, without the f_rk_ part the neighbouring rk keys carry; getRkjzgdmj and
     * setRkjzgdmj use it as written, so anything that looks the value up by name must use this
     * string.
     */
    private static final String rkjzgdmjFieldName = "f_jzgdmj"; // 入库建设耕地面积
    private static final String rkbcstmjFieldName = "f_rk_bcstmj"; // 入库补充水田面积
    private static final String rkjzstmjFieldName = "f_rk_jzstmj"; // 入库建设水田面积
    private static final String rkbcsjdmjFieldName = "f_rk_bcsjdmj"; // 入库补充水浇地面积
    private static final String rkjzsjdmjFieldName = "f_rk_jzsjdmj"; // 入库建设水浇地面积
    private static final String rkbcgdpjzldbFieldName = "f_rk_bcgdpjzldb"; // 入库补充耕地平均质量等别
    private static final String rktzgzgdmjFieldName = "f_rk_tzgzgdmj"; // 入库提质改造耕地面积
    private static final String rktzgzstmjFieldName = "f_rk_tzgzstmj"; // 入库提质改造水田面积
    private static final String rktzgzqzldbFieldName = "f_rk_tzgzqzldb"; // 入库提质改造前质量等别
    private static final String rktzgzhzldbFieldName = "f_rk_tzgzhzldb"; // 入库提质改造后质量等别

    /**
     * Static, so code can name the table without building a record.
     */
    public static String getTableName() {
        return "tb_zbph_bcgdys_xmxx";
    }

    /**
     * 流水号类型由项目类型决定（Z/G/J/K/Q，未知类型为 Q）。
     */
    @Override
    public EnumLshType getLshType() {
        // Computed from the stored type on each call and not kept, so calling setType afterwards
        // changes the serial-number type this returns.
        return EnumLshType.fromValue(getType());
    }

    @Override
    public String getProcessModelGroup() {
        return PROCESS_GROUP;
    }

    public String getLxCode() {
        return obj2Str(get(lxCodeFieldName));
    }

    /**
     * Setters hand the value straight to put with no conversion, and the matching getter converts
     * it back through its obj2 helper.
     */
    public void setLxCode(String v) {
        put(lxCodeFieldName, v);
    }

    public String getType() {
        return obj2Str(get(typeFieldName));
    }

    public void setType(String v) {
        put(typeFieldName, v);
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

    public Date getYsrq() {
        return obj2Date(get(ysrqFieldName));
    }

    public void setYsrq(Date v) {
        put(ysrqFieldName, v);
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
     * Total accepted construction scale; the per-kind areas below are stored under their own keys,
     * and this class does not sum them into it.
     */
    public Double getYszgm() {
        return obj2Double(get(yszgmFieldName));
    }

    public void setYszgm(Double v) {
        put(yszgmFieldName, v);
    }

    public Double getBcgdmj() {
        return obj2Double(get(bcgdmjFieldName));
    }

    public void setBcgdmj(Double v) {
        put(bcgdmjFieldName, v);
    }

    public Double getBcstmj() {
        return obj2Double(get(bcstmjFieldName));
    }

    public void setBcstmj(Double v) {
        put(bcstmjFieldName, v);
    }

    public Double getBcsjdmj() {
        return obj2Double(get(bcsjdmjFieldName));
    }

    public void setBcsjdmj(Double v) {
        put(bcsjdmjFieldName, v);
    }

    public Double getTzgzgdmj() {
        return obj2Double(get(tzgzgdmjFieldName));
    }

    public void setTzgzgdmj(Double v) {
        put(tzgzgdmjFieldName, v);
    }

    public Double getTzgzstmj() {
        return obj2Double(get(tzgzstmjFieldName));
    }

    public void setTzgzstmj(Double v) {
        put(tzgzstmjFieldName, v);
    }

    public Double getTzjzgdmj() {
        return obj2Double(get(tzjzgdmjFieldName));
    }

    public void setTzjzgdmj(Double v) {
        put(tzjzgdmjFieldName, v);
    }

    public Double getTzjzstmj() {
        return obj2Double(get(tzjzstmjFieldName));
    }

    public void setTzjzstmj(Double v) {
        put(tzjzstmjFieldName, v);
    }

    /**
     * The rk values are the figures put into the store; they sit beside the acceptance figures
     * above, and nothing here copies one set to the other or checks one against the other.
     */
    public Double getRkbcgdmj() {
        return obj2Double(get(rkbcgdmjFieldName));
    }

    public void setRkbcgdmj(Double v) {
        put(rkbcgdmjFieldName, v);
    }

    public Double getRkjzgdmj() {
        return obj2Double(get(rkjzgdmjFieldName));
    }

    public void setRkjzgdmj(Double v) {
        put(rkjzgdmjFieldName, v);
    }

    public Double getRkbcstmj() {
        return obj2Double(get(rkbcstmjFieldName));
    }

    public void setRkbcstmj(Double v) {
        put(rkbcstmjFieldName, v);
    }

    public Double getRkjzstmj() {
        return obj2Double(get(rkjzstmjFieldName));
    }

    public void setRkjzstmj(Double v) {
        put(rkjzstmjFieldName, v);
    }

    public Double getRkbcsjdmj() {
        return obj2Double(get(rkbcsjdmjFieldName));
    }

    public void setRkbcsjdmj(Double v) {
        put(rkbcsjdmjFieldName, v);
    }

    public Double getRkjzsjdmj() {
        return obj2Double(get(rkjzsjdmjFieldName));
    }

    public void setRkjzsjdmj(Double v) {
        put(rkjzsjdmjFieldName, v);
    }

    /**
     * Average quality grade of the supplemented land, held as a Double so that a fractional
     * average fits.
     */
    public Double getRkbcgdpjzldb() {
        return obj2Double(get(rkbcgdpjzldbFieldName));
    }

    public void setRkbcgdpjzldb(Double v) {
        put(rkbcgdpjzldbFieldName, v);
    }

    public Double getRktzgzgdmj() {
        return obj2Double(get(rktzgzgdmjFieldName));
    }

    public void setRktzgzgdmj(Double v) {
        put(rktzgzgdmjFieldName, v);
    }

    public Double getRktzgzstmj() {
        return obj2Double(get(rktzgzstmjFieldName));
    }

    public void setRktzgzstmj(Double v) {
        put(rktzgzstmjFieldName, v);
    }

    /**
     * The before and after grades for upgraded land are separate keys, so any change in grade has
     * to be worked out by the caller from the two.
     */
    public Double getRktzgzqzldb() {
        return obj2Double(get(rktzgzqzldbFieldName));
    }

    public void setRktzgzqzldb(Double v) {
        put(rktzgzqzldbFieldName, v);
    }

    public Double getRktzgzhzldb() {
        return obj2Double(get(rktzgzhzldbFieldName));
    }

    public void setRktzgzhzldb(Double v) {
        put(rktzgzhzldbFieldName, v);
    }
}
