/*
 * Holds one total-scale registration record whose values live under column-named keys such as
 * f_zbgm or f_djlsh, reached through the inherited get and put. Each getter reads its key and
 * converts it with obj2Str, obj2Double or obj2Date. Each setter stores its value under the same
 * key, so a setter followed by its getter round-trips through that conversion. The setters are
 * independent: none of them derives or updates another key. getTableName names the table
 * tb_zbph_zbtj_zbdj, and getLshType tags the record as ZBDJ.
 */
package com.garralin.zbph.biz.domain.zbtj;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.BaseXmxx;

import java.util.Date;

/**
 * 总规模实体类
 */
public class Zbdj extends BaseXmxx {
    //登记表
    public static String getTableName(){return "tb_zbph_zbtj_zbdj";}

    /**
     * Returns the ZBDJ constant of EnumLshType for this record type; Zbhj overrides the same
     * method and returns ZBHJ instead.
     */
    @Override
    public EnumLshType getLshType() {
        return EnumLshType.ZBDJ;
    }

    //总规模成果字段名
    String zbgmFieldName = "f_zbgm";
    //0101的总规模
    private static final String zbgm0101FieldName = "f_zbgm_0101";
    //0102的总规模
    private static final String zbgm0102FieldName = "f_zbgm_0102";
    //0103的总规模
    private static final String zbgm0103FieldName = "f_zbgm_0103";

    //各总行政区的名称
    private static final String zbxzqmcFieldName = "f_zbxzqmc";

    //各总行政区的代码
    private static final String zbxzqdmFieldName = "f_zbxzqdm";

    //登记类型字段名
    private static final String djlxFieldName = "f_djlx";

    //登记原因字段名
    private static final String djyyFieldName = "f_djyy";

    //登记层级字段名
    private static final String djjbFieldName = "f_djjb";

    //登记年份字段名
    private static final String djnfFieldName = "f_djnf";

    //实体规模字段名
    private static final String stgmFieldName = "f_stgm";

    //累计净增耕地字段名
    private static final String lscnFieldName = "f_lscn";

    //状态字段名
     private static final String stateFieldName = "f_state";

    //登记流水号字段名
    private static final String djlshFieldName = "f_djlsh";

    //校订流水号字段名
    private static final String jdlshFieldName = "f_jdlsh";

    //校订时间字段名
    private static final String jdtimeFieldName = "f_jd_time";

    //校订人员字段名
    private static final String jdUserNameFieldName = "f_jd_username";

    //类型字段名
    private static final String zblxFieldName = "f_zblx";

    //校订级别字段名
    private static final String userLevelFieldName = "f_userlevel";

    //校订标志字段名
    private static final String jdbzFieldName = "f_jdbz";


    /**
     * 总库中行政区名称
     */
    public String getZBXzqmc() {
      // The getter and setter share zbxzqmcFieldName, so f_zbxzqmc is the only key they touch, and
      // the value always comes back as a string through obj2Str.
      return obj2Str(get(zbxzqmcFieldName));
    }
    public void setZBXzqmc(final String zbxzqmc) {
        put(zbxzqmcFieldName,zbxzqmc);
    }
    /**
     * 总库中行政区代码
     */
    public String getZBXzqdm() {
        return obj2Str(get(zbxzqdmFieldName));
    }
    public void setZBXzqdm(final String zbxzqdm) {
        put(zbxzqdmFieldName,zbxzqdm);
    }

    /**
     * 登记类型
     */
    public String getDjlx() {
        return obj2Str(get(djlxFieldName));
    }
    public void setDjlx(final String djlx) {
        put(djlxFieldName,djlx);
    }

    /**
     * 登记原因
     */
    public String getDjyy() {
        return obj2Str(get(djyyFieldName));
    }
    public void setDjyy(final String djyy) {
        put(djyyFieldName,djyy);
    }

    /**
     * 登记级别
     */
    public String getDjjb() {
        return obj2Str(get(djjbFieldName));
    }
    public void setDjjb(final String djjb) {
        put(djjbFieldName,djjb);
    }

    /**
     * 登记年份
     */
    public String getDjnf() {
        // The registration year is read back as a string through obj2Str, not as a number.
        return obj2Str(get(djnfFieldName));
    }
    public void setDjnf(final String djnf) {
        put(djnfFieldName,djnf);
    }

    /**
     * 总规模
     */
    public double getZbgm() {
        // Reads f_zbgm through zbgmFieldName, which, unlike the other keys, is a per-instance,
        // non-final field; obj2Double turns the stored object into a primitive double.
        return obj2Double(get(zbgmFieldName));
    }
    public void setZbgm(final double zbgm) {
        put(zbgmFieldName,zbgm);
    }

    /**
     *0101码项目面积总和
     */
    public double getZbgm0101() {
        // The 0101, 0102 and 0103 totals are stored under their own keys, and nothing in this
        // class sums them into f_zbgm, so setting them leaves getZbgm unchanged.
        return obj2Double(get(zbgm0101FieldName));
    }
    public void  setZbgm0101(final double zbgm0101) {
        put(zbgm0101FieldName,zbgm0101);
    }

    /**
     *0102码项目面积总和
     */
    public double getZbgm0102() {
        return obj2Double(get(zbgm0102FieldName));
    }
    public void  setZbgm0102(final double zbgm0102) {
        put(zbgm0102FieldName,zbgm0102);
    }

    /**
     *0103码项目面积总和
     */
    public double getZbgm0103() {
        return obj2Double(get(zbgm0103FieldName));
    }
    public void  setZbgm0103(final double zbgm0103) {
        put(zbgm0103FieldName,zbgm0103);
    }

    /**
     * 累计净增耕地
     */
    public double getLscn() {
        // Cumulative net added cultivated land is stored under f_lscn, the same key Zbhj reads in
        // its getLscn.
        return obj2Double(get(lscnFieldName));
    }
    public void setLscn(final double lscn) {
        put(lscnFieldName,lscn);
    }

    /**
     * 实体规模
     */
    public double getStgm() {
        return obj2Double(get(stgmFieldName));
    }
    public void setStgm(final double stgm) {
        put(stgmFieldName,stgm);
    }

    /**
     * 状态
     */
    public String getState() {
        return obj2Str(get(stateFieldName));
    }
    public void setState(final String state) {
        put(stateFieldName,state);
    }

    /**
     * 登记流水号
     */
    public String getDjlsh() {
        // The registration serial number (f_djlsh) and the check serial number (f_jdlsh) are
        // separate keys, so setting one never overwrites the other.
        return obj2Str(get(djlshFieldName));
    }
    public void setDjlsh(final String djlsh) {
        put(djlshFieldName,djlsh);
    }

    /**
     * 校订流水号
     */
    public String getJdlsh() {
        return obj2Str(get(jdlshFieldName));
    }
    public void setJdlsh(final String jdlsh) {
        put(jdlshFieldName,jdlsh);
    }

    /**
     * 校订时间
     */
    public Date getJdtime() {
        // The check time is converted with obj2Date, so the Date given to setJdtime is what this
        // getter reads back from f_jd_time.
        return obj2Date(get(jdtimeFieldName));
    }
    public void setJdtime(final Date jdtime) {
        put(jdtimeFieldName,jdtime);
    }

    /**
     * 校订人员
     */
    public String getJdUserName() {
        return obj2Str(get(jdUserNameFieldName));
    }
    public void setJdUserName(final String jdUserName) {
        put(jdUserNameFieldName,jdUserName);
    }
     /**
    * 类型，默认 "01"
    */
    public String getZblx() {
        // Passes "01" to the two-argument obj2Str as its default, so a record whose f_zblx was
        // never set reads as type "01".
        return obj2Str(get(zblxFieldName), "01");
    }
    public void setZblx(final String zblx) {
        put(zblxFieldName,zblx);
    }
    /**
    * 校订级别
    */
    public String getUserLevel() {
        return obj2Str(get(userLevelFieldName));
    }
    public void setUserLevel(final String userLevel) {put(userLevelFieldName,userLevel);}
    /**
    * 校订标志
    */
    public String getJdbz() {
        return obj2Str(get(jdbzFieldName));
    }
    public void setJdbz(final String jdbz) {put(jdbzFieldName,jdbz);}
}
