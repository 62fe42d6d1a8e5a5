/*
 * JPA entity for an approval slip of a farmland-supplement project, linked to the project by xmid.
 */
package com.garralin.zbph.biz.domain.xfsbcgdlx;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 补充耕地立项批准单
 */
@Data
@Entity
@Table(name = "tb_zbph_bcgdlx_pzd")
public class XfsbcgdLxPzd implements Serializable {
    /**
     * The key is assigned by the caller; no generator is declared.
     */
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_xmid")
    private String xmid;                 // 项目ID
    @Column(name = "f_pzdh")
    private String pzdh;                 // 批准单号
    @Column(name = "f_pzrq")
    private Date pzrq;                   // 批准日期

    /**
     * Fixed serialization version for the Serializable contract.
     */
    private static final long serialVersionUID = 1L;
}
