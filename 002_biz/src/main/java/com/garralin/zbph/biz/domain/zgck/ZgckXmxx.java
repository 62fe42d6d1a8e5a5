/*
 * Holds one project record of table tb_zbph_zgck_xmxx on top of BaseProcessXmxx and stores every
 * value under its column name through the inherited get and put. Each getter reads a key and
 * converts it with obj2Str or obj2Double, or by parsing it as a Double for the integer fields.
 * Each setter puts the value unchanged, except setHxState, which stores the enum's toValue form.
 * The constructor tags every new instance with the process group, and getProcessModelGroup falls
 * back to that same group when the stored one is null or empty.
 */
package com.garralin.zbph.biz.domain.zgck;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.zgck.EnumHXState;
import com.garralin.zbph.biz.domain.base.BaseProcessXmxx;

import java.io.Serializable;

/**
 * 占用出库（建设项目挂钩）项目信息（表 tb_zbph_zgck_xmxx）
 */
public class ZgckXmxx extends BaseProcessXmxx implements Serializable {

    /**
     * This public constant is also the fallback that getProcessModelGroup returns.
     */
    public static final String PROCESS_GROUP = "FNCK";
    /**
     * Each of these constants is the key used with get and put, so it must match the table column
     * exactly, or the accessor reads and writes a value that the table never sees.
     */
    private static final String processgroupFieldName = "f_processgroup";
    private static final String hxStateFieldName = "f_hxstate"; // 核销状态
    private static final String bcgdxxqrdhFieldName = "f_bcgdxxqrdh"; // 补充耕地信息确认单号
    private static final String ckLshFieldName = "f_cksid"; // 出库（锁定）流水号
    private static final String cklxFieldName = "f_cklx"; // 出库类型
    private static final String bcgdslFieldName = "f_bcgdsl"; // 补充耕地数量
    private static final String bcstgmFieldName = "f_bcstgm"; // 补充水田规模
    private static final String bcggxmgsFieldName = "f_bcggxmgs"; // 补充耕地挂钩项目个数
    private static final String xbcgdslFieldName = "f_xbcgdsl"; // 需补充耕地数量
    private static final String xbcstgmFieldName = "f_xbcstgm"; // 需补充水田规模
    private static final String hxBsFieldName = "f_hxbs"; // 核销标识
    private static final String hxDateFieldName = "f_hxdate"; // 核销时间
    private static final String unhookFieldName = "f_unhook"; // 是否解挂
    private static final String unhookTimeFieldName = "f_unhooktime"; // 解挂时间
    private static final String unhookInfoFieldName = "f_unhookinfo"; // 解挂说明
    private static final String verificationFieldName = "f_verification"; // 是否核销
    private static final String verificationTimeFieldName = "f_verificationtime"; // 核销时间
    private static final String approvalOfficeFieldName = "f_approvaloffice"; // 批准机关
    private static final String approvalTimeFieldName = "f_approvaltime"; // 批准时间
    private static final String dzjghFieldName = "f_dzjgh"; // 电子监管号
    private static final String taskIdFieldName = "f_taskid"; // 任务ID

    public ZgckXmxx() {
        // 查询按 f_processgroup 过滤，新项目带上流程分组
        put(processgroupFieldName, PROCESS_GROUP);
    }

    /**
     * This is a static method, so the table name is available without creating an instance.
     */
    public static String getTableName() {
        return "tb_zbph_zgck_xmxx";
    }

    @Override
    public EnumLshType getLshType() {
        // Every instance reports the ZGCK serial-number type, whatever its stored values are.
        return EnumLshType.ZGCK;
    }

    @Override
    public String getProcessModelGroup() {
        // If the stored group converts to null or "", PROCESS_GROUP is returned instead, so a
        // record with no group still reports the default.
        String group = obj2Str(get(processgroupFieldName));
        return group == null || group.isEmpty() ? PROCESS_GROUP : group;
    }

    public String getHxState() {
        return obj2Str(get(hxStateFieldName));
    }

    public void setHxState(EnumHXState v) {
        // A null enum stores null. Otherwise the enum's toValue result is stored, so getHxState
        // returns that string, not the enum.
        put(hxStateFieldName, v == null ? null : v.toValue());
    }

    public String getBcgdxxqrdh() {
        return obj2Str(get(bcgdxxqrdhFieldName));
    }

    public void setBcgdxxqrdh(String v) {
        put(bcgdxxqrdhFieldName, v);
    }

    public String getCkLsh() {
        return obj2Str(get(ckLshFieldName));
    }

    public void setCkLsh(String v) {
        put(ckLshFieldName, v);
    }

    public String getCklx() {
        return obj2Str(get(cklxFieldName));
    }

    public void setCklx(String v) {
        put(cklxFieldName, v);
    }

    /**
     * Numeric getters convert through obj2Double, so the stored value may be a number or its text
     * form.
     */
    public Double getBcgdsl() {
        return obj2Double(get(bcgdslFieldName));
    }

    public void setBcgdsl(Double v) {
        put(bcgdslFieldName, v);
    }

    public Double getBcstgm() {
        return obj2Double(get(bcstgmFieldName));
    }

    public void setBcstgm(Double v) {
        put(bcstgmFieldName, v);
    }

    public Integer getBcggxmgs() {
        Object v = get(bcggxmgsFieldName);
        // The stored value may be a number or text, so it is parsed as a Double and then
        // truncated: "3.0" or 3 gives 3, and "3.7" gives 3. An empty string gives null, and any
        // other non-numeric text throws NumberFormatException.
        return v == null || v.toString().isEmpty() ? null : Double.valueOf(v.toString()).intValue();
    }

    /**
     * The Integer is stored as is, and reading it back goes through the Double parsing in
     * getBcggxmgs.
     */
    public void setBcggxmgs(Integer v) {
        put(bcggxmgsFieldName, v);
    }

    public Double getXbcgdsl() {
        return obj2Double(get(xbcgdslFieldName));
    }

    public void setXbcgdsl(Double v) {
        put(xbcgdslFieldName, v);
    }

    public Double getXbcstgm() {
        return obj2Double(get(xbcstgmFieldName));
    }

    public void setXbcstgm(Double v) {
        put(xbcstgmFieldName, v);
    }

    public String getHxBs() {
        return obj2Str(get(hxBsFieldName));
    }

    public void setHxBs(String v) {
        put(hxBsFieldName, v);
    }

    /**
     * hxDate is kept as a string, so no date parsing or formatting happens here.
     */
    public String getHxDate() {
        return obj2Str(get(hxDateFieldName));
    }

    public void setHxDate(String v) {
        put(hxDateFieldName, v);
    }

    public Integer getUnhook() {
        Object v = get(unhookFieldName);
        // Same conversion as getBcggxmgs: null or "" gives null, and "1.0" gives 1.
        return v == null || v.toString().isEmpty() ? null : Double.valueOf(v.toString()).intValue();
    }

    public void setUnhook(Integer v) {
        put(unhookFieldName, v);
    }

    /**
     * Time fields are strings, and their format is whatever the caller put in.
     */
    public String getUnhookTime() {
        return obj2Str(get(unhookTimeFieldName));
    }

    public void setUnhookTime(String v) {
        put(unhookTimeFieldName, v);
    }

    public String getUnhookInfo() {
        return obj2Str(get(unhookInfoFieldName));
    }

    public void setUnhookInfo(String v) {
        put(unhookInfoFieldName, v);
    }

    public Integer getVerification() {
        Object v = get(verificationFieldName);
        // Same parsing as getBcggxmgs, so non-numeric text throws instead of returning null.
        return v == null || v.toString().isEmpty() ? null : Double.valueOf(v.toString()).intValue();
    }

    public void setVerification(Integer v) {
        put(verificationFieldName, v);
    }

    public String getVerificationTime() {
        return obj2Str(get(verificationTimeFieldName));
    }

    public void setVerificationTime(String v) {
        put(verificationTimeFieldName, v);
    }

    public String getApprovalOffice() {
        return obj2Str(get(approvalOfficeFieldName));
    }

    public void setApprovalOffice(String v) {
        put(approvalOfficeFieldName, v);
    }

    public String getApprovalTime() {
        return obj2Str(get(approvalTimeFieldName));
    }

    public void setApprovalTime(String v) {
        put(approvalTimeFieldName, v);
    }

    public String getDzjgh() {
        return obj2Str(get(dzjghFieldName));
    }

    public void setDzjgh(String v) {
        put(dzjghFieldName, v);
    }

    public String getTaskId() {
        return obj2Str(get(taskIdFieldName));
    }

    public void setTaskId(String v) {
        put(taskIdFieldName, v);
    }
}
