/*
 * Maps one row of tb_zbph_zbjy_jymx through JPA, with each private field bound to a column by
 * @Column and exposed by a plain getter and setter. Unlike Zbjy, which keeps its values in a keyed
 * store, this class holds typed fields, and its numeric fields are Double objects that may be
 * null. equals, hashCode and toString are written out by hand over the same twenty fields declared
 * here. equals and hashCode consult nothing from BaseXmglxx, and equals defers to canEqual so that
 * subclasses can refuse equality with this class.
 */
package com.garralin.zbph.biz.domain.zbjy;

import com.garralin.zbph.biz.domain.base.BaseXmglxx;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Several columns share their names with keys in Zbjy: f_zbgm, f_zbgm_0101 to 0103, f_stgm,
 * f_lscn, f_zblx, the three f_yhz columns and f_cjje. The Dj, Cjzj, xzqdm, xzqmc and lsh columns
 * have no key declared in Zbjy.
 */
@Entity
@Table(name = "tb_zbph_zbjy_jymx")
public class ZbjyMx extends BaseXmglxx {

    // 项目行政区编码
    @Column(name = "f_xzqdm")
    private String xzqdm;

    // 项目行政区
    @Column(name = "f_xzqmc")
    private String xzqmc;

    // 指标规模
    @Column(name = "f_zbgm")
    private Double zbgm;

    /**
     * The three split columns are independent of f_zbgm; neither the setters nor equals relate
     * them to the total.
     */
    @Column(name = "f_zbgm_0101")
    private Double zbgm0101;
    
    @Column(name = "f_zbgm_0102")
    private Double zbgm0102;
    
    @Column(name = "f_zbgm_0103")
    private Double zbgm0103;
    
    // 实体规模
    @Column(name = "f_stgm")
    private Double stgm;

    // 临时耕种面积
    @Column(name = "f_lscn")
    private Double lscn;

    // 指标类型
    @Column(name = "f_zblx")
    private String zblx;
    
    /**
     * These fields are typed Double rather than double, so an unset column stays null instead of
     * reading as 0.0; equals and hashCode treat null as a value of its own.
     */
    @Column(name = "f_yhzzbgm")
    private Double yhzzbgm;
    
    @Column(name = "f_yhzstgm")
    private Double yhzstgm;
    
    @Column(name = "f_yhzlscn")
    private Double yhzlscn;
    
    @Column(name = "f_cjje")
    private Double cjje;
    
    // 指标规模调减量
    @Column(name = "f_zbgm_dj")
    private Double zbgmDj;

    // 实体新增耕地规模调减量
    @Column(name = "f_stgm_dj")
    private Double stgmDj;

    // 临时耕种面积调减量
    @Column(name = "f_lscn_dj")
    private Double lscnDj;

    // 指标规模冲减总计
    @Column(name = "f_zbgm_cjzj")
    private Double zbgmCjzj;

    // 实体新增耕地规模冲减总计
    @Column(name = "f_stgm_cjzj")
    private Double stgmCjzj;

    // 临时耕种面积冲减总计
    @Column(name = "f_lscn_cjzj")
    private Double lscnCjzj;

    // 流水号
    @Column(name = "f_lsh")
    private String lsh;

    /**
     * 项目行政区编码
     * @return
     */
    public String getXzqdm() {
        return this.xzqdm;
    }

    /**
     * 项目行政区名称
     * @return
     */
    public String getXzqmc() {
        return this.xzqmc;
    }

    /**
     * 指标规模
     * @return
     */
    public Double getZbgm() {
        // Returns null until the field is set or loaded; callers doing arithmetic must check
        // first, because unboxing null throws NullPointerException.
        return this.zbgm;
    }
    
    public Double getZbgm0101() {
        return this.zbgm0101;
    }
    
    public Double getZbgm0102() {
        return this.zbgm0102;
    }
    
    public Double getZbgm0103() {
        return this.zbgm0103;
    }

    /**
     * 实体规模
     * @return
     */
    public Double getStgm() {
        return this.stgm;
    }

    public Double getLscn() {
        return this.lscn;
    }

    /**
     * 指标类型
     * @return
     */
    public String getZblx() {
        return this.zblx;
    }
    
    public Double getYhzzbgm() {
        return this.yhzzbgm;
    }
    
    public Double getYhzstgm() {
        return this.yhzstgm;
    }
    
    public Double getYhzlscn() {
        return this.yhzlscn;
    }
    
    public Double getCjje() {
        return this.cjje;
    }

    /**
     * 指标规模调减量
     * @return
     */
    public Double getZbgmDj() {
        return this.zbgmDj;
    }

    /**
     * 实体新增耕地规模调减量
     * @return
     */
    public Double getStgmDj() {
        return this.stgmDj;
    }

    /**
     * 实体调减耕地规模调减量
     * @return
     */
    public Double getLscnDj() {
        return this.lscnDj;
    }

    /**
     * 指标冲减总计
     * @return
     */
    public Double getZbgmCjzj() {
        return this.zbgmCjzj;
    }

    /**
     * 新增耕地冲减总计
     * @return
     */
    public Double getStgmCjzj() {
        return this.stgmCjzj;
    }

    /**
     * 调减耕地冲减总计
     * @return
     */
    public Double getLscnCjzj() {
        return this.lscnCjzj;
    }

    public String getLsh() {
        return this.lsh;
    }

    /**
     * JPA needs a no-argument constructor to create instances when it loads rows; every field
     * starts as null until the provider or a setter fills it.
     */
    public ZbjyMx() {
	}

	/**
	 * Setters store the argument as given, null included. None of them checks ranges or signs, and
	 * each call changes the result of hashCode.
	 */
	public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }

    public void setZbgm(Double zbgm) {
        this.zbgm = zbgm;
    }
    
    public void setZbgm0101(Double zbgm0101) {
        this.zbgm0101= zbgm0101;
    }
    
    public void setZbgm0102(Double zbgm0102) {
        this.zbgm0102 = zbgm0102;
    }
    
    public void setZbgm0103(Double zbgm0103) {
        this.zbgm0103 = zbgm0103;
    }

    public void setStgm(Double stgm) {
        this.stgm = stgm;
    }

    public void setLscn(Double lscn) {
        this.lscn = lscn;
    }

    public void setZblx(String zblx) {
        this.zblx = zblx;
    }
    
    public void setYhzzbgm(Double yhzzbgm) {
        this.yhzzbgm = yhzzbgm;
    }
    
    public void setYhzstgm(Double yhzstgm) {
        this.yhzstgm = yhzstgm;
    }
    
    public void setYhzlscn(Double yhzlscn) {
        this.yhzlscn = yhzlscn;
    }
    
    public void setCjje(Double cjje) {
        this.cjje = cjje;
    }

    public void setZbgmDj(Double zbgmDj) {
        this.zbgmDj = zbgmDj;
    }

    public void setStgmDj(Double stgmDj) {
        this.stgmDj = stgmDj;
    }

    public void setLscnDj(Double lscnDj) {
        this.lscnDj = lscnDj;
    }

    public void setZbgmCjzj(Double zbgmCjzj) {
        this.zbgmCjzj = zbgmCjzj;
    }

    public void setStgmCjzj(Double stgmCjzj) {
        this.stgmCjzj = stgmCjzj;
    }

    public void setLscnCjzj(Double lscnCjzj) {
        this.lscnCjzj = lscnCjzj;
    }

    public void setLsh(String lsh) {
        this.lsh = lsh;
    }

    /**
     * Two instances are equal when each of the twenty fields is pairwise equal, with a null
     * matching only a null. Fields inherited from BaseXmglxx are not compared, so two objects that
     * differ only there compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ZbjyMx)) return false;
        final ZbjyMx other = (ZbjyMx) o;
        // Asks the other object whether it accepts this one. A subclass that overrides canEqual to
        // require its own type makes the check fail in both directions, which keeps equals
        // symmetric.
        if (!other.canEqual((Object) this)) return false;
        // Each pair is compared with Double.equals, which compares bit patterns: 0.0 and -0.0 are
        // unequal and NaN equals NaN, unlike == on primitive doubles.
        final Object this$zbgm = this.getZbgm();
        final Object other$zbgm = other.getZbgm();
        if (this$zbgm == null ? other$zbgm != null : !this$zbgm.equals(other$zbgm)) return false;
        final Object this$zbgm0101 = this.getZbgm0101();
        final Object other$zbgm0101 = other.getZbgm0101();
        if (this$zbgm0101 == null ? other$zbgm0101 != null : !this$zbgm0101.equals(other$zbgm0101)) return false;
        final Object this$zbgm0102 = this.getZbgm0102();
        final Object other$zbgm0102 = other.getZbgm0102();
        if (this$zbgm0102 == null ? other$zbgm0102 != null : !this$zbgm0102.equals(other$zbgm0102)) return false;
        final Object this$zbgm0103 = this.getZbgm0103();
        final Object other$zbgm0103 = other.getZbgm0103();
        if (this$zbgm0103 == null ? other$zbgm0103 != null : !this$zbgm0103.equals(other$zbgm0103)) return false;
        final Object this$stgm = this.getStgm();
        final Object other$stgm = other.getStgm();
        if (this$stgm == null ? other$stgm != null : !this$stgm.equals(other$stgm)) return false;
        final Object this$lscn = this.getLscn();
        final Object other$lscn = other.getLscn();
        if (this$lscn == null ? other$lscn != null : !this$lscn.equals(other$lscn)) return false;
        final Object this$yhzzbgm = this.getYhzzbgm();
        final Object other$yhzzbgm = other.getYhzzbgm();
        if (this$yhzzbgm == null ? other$yhzzbgm != null : !this$yhzzbgm.equals(other$yhzzbgm)) return false;
        final Object this$yhzstgm = this.getYhzstgm();
        final Object other$yhzstgm = other.getYhzstgm();
        if (this$yhzstgm == null ? other$yhzstgm != null : !this$yhzstgm.equals(other$yhzstgm)) return false;
        final Object this$yhzlscn = this.getYhzlscn();
        final Object other$yhzlscn = other.getYhzlscn();
        if (this$yhzlscn == null ? other$yhzlscn != null : !this$yhzlscn.equals(other$yhzlscn)) return false;
        final Object this$cjje = this.getCjje();
        final Object other$cjje = other.getCjje();
        if (this$cjje == null ? other$cjje != null : !this$cjje.equals(other$cjje)) return false;
        final Object this$zbgmDj = this.getZbgmDj();
        final Object other$zbgmDj = other.getZbgmDj();
        if (this$zbgmDj == null ? other$zbgmDj != null : !this$zbgmDj.equals(other$zbgmDj)) return false;
        final Object this$stgmDj = this.getStgmDj();
        final Object other$stgmDj = other.getStgmDj();
        if (this$stgmDj == null ? other$stgmDj != null : !this$stgmDj.equals(other$stgmDj)) return false;
        final Object this$lscnDj = this.getLscnDj();
        final Object other$lscnDj = other.getLscnDj();
        if (this$lscnDj == null ? other$lscnDj != null : !this$lscnDj.equals(other$lscnDj)) return false;
        final Object this$zbgmCjzj = this.getZbgmCjzj();
        final Object other$zbgmCjzj = other.getZbgmCjzj();
        if (this$zbgmCjzj == null ? other$zbgmCjzj != null : !this$zbgmCjzj.equals(other$zbgmCjzj)) return false;
        final Object this$stgmCjzj = this.getStgmCjzj();
        final Object other$stgmCjzj = other.getStgmCjzj();
        if (this$stgmCjzj == null ? other$stgmCjzj != null : !this$stgmCjzj.equals(other$stgmCjzj)) return false;
        final Object this$lscnCjzj = this.getLscnCjzj();
        final Object other$lscnCjzj = other.getLscnCjzj();
        if (this$lscnCjzj == null ? other$lscnCjzj != null : !this$lscnCjzj.equals(other$lscnCjzj)) return false;
        // The String fields follow the same null-safe pattern, and the comparison is
        // case-sensitive.
        final Object this$xzqdm = this.getXzqdm();
        final Object other$xzqdm = other.getXzqdm();
        if (this$xzqdm == null ? other$xzqdm != null : !this$xzqdm.equals(other$xzqdm)) return false;
        final Object this$xzqmc = this.getXzqmc();
        final Object other$xzqmc = other.getXzqmc();
        if (this$xzqmc == null ? other$xzqmc != null : !this$xzqmc.equals(other$xzqmc)) return false;
        final Object this$zblx = this.getZblx();
        final Object other$zblx = other.getZblx();
        if (this$zblx == null ? other$zblx != null : !this$zblx.equals(other$zblx)) return false;
        final Object this$lsh = this.getLsh();
        final Object other$lsh = other.getLsh();
        if (this$lsh == null ? other$lsh != null : !this$lsh.equals(other$lsh)) return false;
        return true;
    }

    /**
     * Returning true for any ZbjyMx, subclasses included, lets a subclass that does not override
     * canEqual compare equal with a plain ZbjyMx.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ZbjyMx;
    }

    /**
     * Folds the same twenty fields that equals compares, so equal objects get equal hashes.
     * Because every field is mutable, changing one after the object is placed in a HashSet or used
     * as a HashMap key leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $zbgm = this.getZbgm();
        // A null field adds 43. With zbgm and zbgm0101 both null, the running value goes 1*59+43 =
        // 102, then 102*59+43 = 6061; int overflow on later steps simply wraps.
        result = result * PRIME + ($zbgm == null ? 43 : $zbgm.hashCode());
        final Object $zbgm0101 = this.getZbgm0101();
        result = result * PRIME + ($zbgm0101 == null ? 43 : $zbgm0101.hashCode());
        final Object $zbgm0102 = this.getZbgm0102();
        result = result * PRIME + ($zbgm0102 == null ? 43 : $zbgm0102.hashCode());
        final Object $zbgm0103 = this.getZbgm0103();
        result = result * PRIME + ($zbgm0103 == null ? 43 : $zbgm0103.hashCode());
        final Object $stgm = this.getStgm();
        result = result * PRIME + ($stgm == null ? 43 : $stgm.hashCode());
        final Object $lscn = this.getLscn();
        result = result * PRIME + ($lscn == null ? 43 : $lscn.hashCode());
        final Object $yhzzbgm = this.getYhzzbgm();
        result = result * PRIME + ($yhzzbgm == null ? 43 : $yhzzbgm.hashCode());
        final Object $yhzstgm = this.getYhzstgm();
        result = result * PRIME + ($yhzstgm == null ? 43 : $yhzstgm.hashCode());
        final Object $yhzlscn = this.getYhzlscn();
        result = result * PRIME + ($yhzlscn == null ? 43 : $yhzlscn.hashCode());
        final Object $cjje = this.getCjje();
        result = result * PRIME + ($cjje == null ? 43 : $cjje.hashCode());
        final Object $zbgmDj = this.getZbgmDj();
        result = result * PRIME + ($zbgmDj == null ? 43 : $zbgmDj.hashCode());
        final Object $stgmDj = this.getStgmDj();
        result = result * PRIME + ($stgmDj == null ? 43 : $stgmDj.hashCode());
        final Object $lscnDj = this.getLscnDj();
        result = result * PRIME + ($lscnDj == null ? 43 : $lscnDj.hashCode());
        final Object $zbgmCjzj = this.getZbgmCjzj();
        result = result * PRIME + ($zbgmCjzj == null ? 43 : $zbgmCjzj.hashCode());
        final Object $stgmCjzj = this.getStgmCjzj();
        result = result * PRIME + ($stgmCjzj == null ? 43 : $stgmCjzj.hashCode());
        final Object $lscnCjzj = this.getLscnCjzj();
        result = result * PRIME + ($lscnCjzj == null ? 43 : $lscnCjzj.hashCode());
        final Object $xzqdm = this.getXzqdm();
        result = result * PRIME + ($xzqdm == null ? 43 : $xzqdm.hashCode());
        final Object $xzqmc = this.getXzqmc();
        result = result * PRIME + ($xzqmc == null ? 43 : $xzqmc.hashCode());
        final Object $zblx = this.getZblx();
        result = result * PRIME + ($zblx == null ? 43 : $zblx.hashCode());
        final Object $lsh = this.getLsh();
        result = result * PRIME + ($lsh == null ? 43 : $lsh.hashCode());
        return result;
    }

    /**
     * Prints every field through its getter, with null shown as the text null; fields from
     * BaseXmglxx are not included.
     */
    @Override
    public String toString() {
        return "ZbjyMx(xzqdm=" + this.getXzqdm() + ", xzqmc=" + this.getXzqmc() + ", zbgm=" + this.getZbgm() + ", zbgm0101=" + this.getZbgm0101() + ", zbgm0102=" + this.getZbgm0102() + ", zbgm0103=" + this.getZbgm0103() + ", stgm=" + this.getStgm() + ", lscn=" + this.getLscn() + ", zblx=" + this.getZblx() + ", yhzzbgm=" + this.getYhzzbgm() + ", yhzstgm=" + this.getYhzstgm() + ", yhzlscn=" + this.getYhzlscn() + ", cjje=" + this.getCjje() + ", zbgmDj=" + this.getZbgmDj() + ", stgmDj=" + this.getStgmDj() + ", lscnDj=" + this.getLscnDj() + ", zbgmCjzj=" + this.getZbgmCjzj() + ", stgmCjzj=" + this.getStgmCjzj() + ", lscnCjzj=" + this.getLscnCjzj() + ", lsh=" + this.getLsh() + ")";
    }
}
