/*
 * JPA entity for the new-farmland blocks of an approved project. It extends the shared block
 * mapping with the project id, region and project labels, and area figures. equals and hashCode
 * include the inherited fields.
 */
package com.garralin.zbph.biz.domain.xfsbcgdlx;

import com.garralin.zbph.biz.annotation.GeoJSON;
import com.garralin.zbph.biz.domain.base.BaseXfsbcgdXzgdfw;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 补充耕地立项新增耕地范围
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Table(name = "tb_zbph_bcgdlx_xzgdfw")
@GeoJSON(name = "XfsbcgdLxXzgdfw")
public class XfsbcgdLxXzgdfw extends BaseXfsbcgdXzgdfw implements Serializable {
    @Column(name = "f_xmid")
    private String xmid;                 // 项目ID
    @Column(name = "xzqmc")
    private String xzqmc;                // 行政区名称
    @Column(name = "xzqdm")
    private String xzqdm;                // 行政区代码
    @Column(name = "f_ys_xmbh")
    @GeoJSON(field = "XMBH")
    private String ysXmbh;               // 项目编号
    @Column(name = "f_jbxx_xmmc")
    @GeoJSON(field = "XMMC")
    private String jbxxXmmc;             // 项目名称
    @Column(name = "f_xzgdmj")
    @GeoJSON(field = "XZGDMJ")
    private Double xzgdmj;               // 新增耕地面积
    /**
     * Of the three areas, only xzgdmj is tagged for the GeoJSON mapping.
     */
    @Column(name = "f_xzstmj")
    private Double xzstmj;               // 新增水田面积
    @Column(name = "f_xzsjdmj")
    private Double xzsjdmj;              // 新增水浇地面积

    private static final long serialVersionUID = 1L;
}
