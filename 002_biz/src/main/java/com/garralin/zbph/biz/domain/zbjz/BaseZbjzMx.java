package com.garralin.zbph.biz.domain.zbjz;

import com.garralin.zbph.biz.domain.base.BaseXmglxx;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 指标明细基类
 */
@MappedSuperclass
@Data
@EqualsAndHashCode(callSuper=true)
public abstract class BaseZbjzMx extends BaseXmglxx {
   
	// 征占指标量
    @Column(name = "f_zbgm")
    private Double zbgm;
    
    // 实占指标量
    @Column(name = "f_stgm")
    private Double stgm;
    
    //历史存量
    @Column(name = "f_lscn")
    private Double lscn;
    
    //入库流水号
    @Column(name = "f_rklsh")
    private String rklsh;
    
    //入库日期
    @Column(name = "f_rkdate")
    private Date rkdate;
    
    //用户id
    @Column(name = "f_userid")
    private String userid;
    
    //入库人员
    @Column(name = "f_username")
    private String username;    
    
}
