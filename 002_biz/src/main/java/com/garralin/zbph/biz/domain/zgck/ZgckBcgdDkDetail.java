/*
 * Maps tb_zbph_zgck_bcgddk through JPA as a subclass of BaseXmglxx, and its Lombok equals and
 * hashCode include the parent's fields. Only the columns are stored: the linked ZBKDKDetail and
 * ZgckXmxx are transient and stay null after loading until a caller fills them. The shape can be
 * set from a JTS Geometry or from WKT text. Because setShape is written by hand, Lombok generates
 * no setter of its own for shape.
 */
package com.garralin.zbph.biz.domain.zgck;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;
import com.garralin.zbph.biz.domain.base.BaseXmglxx;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.locationtech.jts.geom.Geometry;

/**
 * 占用出库补充耕地地块明细（锁定的指标库地块）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Table(name = "tb_zbph_zgck_bcgddk")
public class ZgckBcgdDkDetail extends BaseXmglxx implements Serializable {
    /**
     * zbid is plain text with no JPA relation, so zbkDetail is not loaded from it automatically.
     */
    @Column(name = "f_zbid")
    private String zbid;                 // 指标库地块ID
    @Column(name = "f_bcgdmj")
    private Double bcgdmj;               // 补充耕地面积
    @Column(name = "f_bcstmj")
    private Double bcstmj;               // 补充水田面积
    @Column(name = "f_bclscn")
    private Double bclscn;               // 补充粮食产能
    @Column(name = "f_bcdlbm")
    private String bcdlbm;               // 地类编码
    @Column(name = "f_bcdlmc")
    private String bcdlmc;               // 地类名称
    /**
     * bcgddb is an Integer, while grade fields in the ledger entities are double or Double, so
     * copying between them needs a conversion.
     */
    @Column(name = "f_bcgddb")
    private Integer bcgddb;              // 耕地等别
    /**
     * isSplit is a boxed Integer and may be null as well as hold a numeric value.
     */
    @Column(name = "f_issplit")
    private Integer isSplit;             // 是否已破图斑
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @Column(name = "f_shape")
    private Geometry shape;              // 破图斑后的图形
    /**
     * Transient fields are neither saved nor loaded, so each one reads null after a fetch.
     */
    @Transient
    private ZBKDKDetail zbkDetail;       // 指标库地块
    @Transient
    private ZgckXmxx xmxx;               // 所属占用出库项目

    /**
     * 破图斑结果以 WKT 回填。
     */
    public void setShape(String wkt) {
        // A null WKT clears the shape. Otherwise a new WKTReader parses the text, so "POINT (1 2)"
        // becomes a Point geometry.
        try {
            this.shape = wkt == null ? null : new org.locationtech.jts.io.WKTReader().read(wkt);
        } catch (org.locationtech.jts.io.ParseException e) {
            // The checked ParseException is rethrown as an unchecked exception with its cause
            // kept, so a malformed string aborts the caller's operation without forcing a try
            // block.
            throw new IllegalArgumentException("图形数据无法解析：" + e.getMessage(), e);
        }
    }

    @com.fasterxml.jackson.annotation.JsonSetter
    public void setShape(Geometry shape) {
        this.shape = shape;
    }

    private static final long serialVersionUID = 1L;
}
