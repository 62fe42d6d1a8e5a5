/*
 * Maps one detail row of table tb_zbph_zbtj_zbdjmx through JPA. Each row pairs a project's own
 * total scale, entity scale and net added land with the amounts registered for it in the total
 * library. Unlike Zbdj, its values are typed fields bound by @Column rather than keys in a map.
 */
package com.garralin.zbph.biz.domain.zbtj;

import com.garralin.zbph.biz.domain.base.BaseXmglxx;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

@Data
@Table(name = "tb_zbph_zbtj_zbdjmx")
@Entity
public class ZbdjMx extends BaseXmglxx {
    /**
    * 项目名称
    */
    @Column(name = "f_xmmc")
    private String xmmc;


    /**
    * 项目编号
    */
    @Column(name = "f_xmbh")
    private String xmbh;


    /**
    * 总库中登记总规模
    */
    @Column(name = "f_djzbgm")
    private double djzbgm;


    /**
    * 总库中登记实体规模
    */
    @Column(name = "f_djstgm")
    private double djstgm;

    /**
    * 项目总规模
    */
    @Column(name = "f_xmzbgm")
    private double xmzbgm;


    /**
     * 项目实体规模
     */
    @Column(name = "f_xmstgm")
    private double xmstgm;


    /**
    * 行政区名称
    */
    @Column(name = "f_xzqmc")
    private String xzqmc;


    /**
     * 行政区代码
     */
    @Column(name = "f_xzqdm")
    private String xzqdm;

    /**
    * 项目竣工验收时间
    */
    @Column(name = "f_jgysrq")
    private Date jgysrq;


    /**
    * 总库中登记累计净增耕地
    */
    @Column(name = "f_djlscn")
    private double djlscn;

    /**
    * 项目累计净增耕地
    */
    @Column(name = "f_xmlscn")
    private double xmlscn;
}
