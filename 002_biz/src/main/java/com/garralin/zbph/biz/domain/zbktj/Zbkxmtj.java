/*
 * Maps rows of v_zbph_zbk_zbtjmx_xm to a JPA entity keyed by xmbh plus zblx, and names the entity
 * class itself as its IdClass.
 */
package com.garralin.zbph.biz.domain.zbktj;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "v_zbph_zbk_zbtjmx_xm")
@IdClass(Zbkxmtj.class)
public class  Zbkxmtj implements Serializable {
    /**
     * Within one persistence context, rows that repeat the same xmbh and zblx pair resolve to a
     * single entity instance.
     */
    @Id
    @Column(name = "f_xmbh")
    private String xmbh;
    @Column(name = "f_xmmc")
    private String xmmc;
    @Column(name = "f_zbxzqmc")
    private String zbxzqmc;
    @Column(name = "f_zbxzqdm")
    private String zbxzqdm;
    @Column(name = "f_czxzqmc")
    private String czxzqmc;
    @Column(name = "f_czxzqdm")
    private String czxzqdm;
    @Id
    @Column(name = "f_zblx")
    private String zblx;
    @Column(name = "f_czlx")
    private String czlx;
    /**
     * The area columns are Double, so a NULL value stays null.
     */
    @Column(name = "gdmj")
    private Double gdmj;
    @Column(name = "stmj")
    private Double stmj;
    @Column(name = "f_date1")
    private Date date;

}
