/*
 * JPA entity holding one Excel export template row: its name and the table the export reads from.
 */
package com.garralin.zbph.biz.domain.base;

import lombok.Data;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Excel导出模板（模板名对应 templateDir 下的 &lt;name&gt;.xlsx，数据取自 tableName）
 */
@Data
@Entity
@Table(name = "tb_zbph_excel_template")
public class ExcelTemplate implements Serializable {

    /**
     * The key is assigned by the caller; no generator is declared.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_name")
    private String name;

    @Column(name = "f_table_name")
    private String tableName;
}
