/*
 * JPA entity with Lombok-generated accessors for table tb_zbph_zbtj_zbhzmx. It adds project name
 * and number, region name and code, a date, and three pairs of double columns, each pair split
 * into an hz-prefixed and an xm-prefixed value, to the fields from BaseXmglxx.
 */
package com.garralin.zbph.biz.domain.zbtj;

import com.garralin.zbph.biz.domain.base.BaseXmglxx;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "tb_zbph_zbtj_zbhzmx")
@Data
public class ZbhzMx extends BaseXmglxx {

    @Column(name = "f_xmmc")
    private String xmmc;

    @Column(name = "f_xmbh")
    private String xmbh;

    /**
     * Primitive doubles start at 0 in a new instance, so an unset value and a real zero look the
     * same.
     */
    @Column(name = "f_hzzbgm")
    private double hzzbgm;

    @Column(name = "f_hzstgm")
    private double hzstgm;

    @Column(name = "f_xmzbgm")
    private double xmzbgm;

    @Column(name = "f_xmstgm")
    private double xmstgm;

    @Column(name = "f_xzqmc")
    private String xzqmc;

    @Column(name = "f_xzqdm")
    private String xzqdm;

    @Column(name = "f_jgysrq")
    private Date jgysrq;
    
    @Column(name = "f_hzlscn")
    private double hzlscn;
    
    @Column(name = "f_xmlscn")
    private double xmlscn;

}
