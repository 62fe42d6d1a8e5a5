/*
 * A JPA entity for table tb_zbph_bcgdys_xzgdfw that adds project, region, area and status columns
 * to the fields inherited from BaseXfsbcgdXzgdfw, with @GeoJSON pairing some of them with GeoJSON
 * property names.
 */
package com.garralin.zbph.biz.domain.xfsbcgdys;

import com.garralin.zbph.biz.annotation.GeoJSON;
import com.garralin.zbph.biz.domain.base.BaseXfsbcgdXzgdfw;
import lombok.Data;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Table(name = "tb_zbph_bcgdys_xzgdfw")
@Entity
@GeoJSON(name = "XfsbcgdYsXzgdfw")
@Data
public class XfsbcgdYsXzgdfw extends BaseXfsbcgdXzgdfw implements Serializable {
    @Column(name = "f_xmid")
    private String xmid;                    //项目ID
    @Column(name = "xzqmc")
    private String xzqmc;                   //行政区名称
    @Column(name = "xzqdm")
    private String xzqdm;                   //行政区代码
    @Column(name = "f_ys_xmbh")
    @GeoJSON(field = "XMBH")
    private String ysXmbh;                  //项目预审项目编号
    @Column(name = "f_jbxx_xmmc")
    @GeoJSON(field = "XMMC")
    private String jbxxXmmc;             //项目基本信息项目名称
    @Column(name = "f_objectid")
    private Integer objectId;               //要素序号
    @GeoJSON(field = "KCXS")
    @Column(name = "f_kcxs")
    private String kcxs;
    @GeoJSON(field = "DKJMJ")
    @Column(name = "f_dkjmj")
    private Double dkjmj;      //地块净面积
    @Column(name = "f_shp_name")
    private String shpName;
    @Column(name = "f_txsx")
    @GeoJSON(field = "TXSX")
    private String txsx;
    /**
     * A new instance starts with shzt at 1 until a setter or a row loaded from f_shzt replaces it.
     */
    @Column(name = "f_shzt")
    private Integer shzt=1;             //审核状态
    @Column(name = "f_xzgdmj")
    private Double xzgdmj;  //新增耕地面积
    @Column(name = "f_xzstmj")
    private Double xzstmj;  //新增水田面积
    @Column(name = "f_xzsjdmj")
    private Double xzsjdmj;  //新增水浇地面积
    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
}
