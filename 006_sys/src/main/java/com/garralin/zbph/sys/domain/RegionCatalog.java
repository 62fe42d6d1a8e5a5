/*
 * JPA entity for tbime_region_catalog with no @Column annotations, so each field maps under the
 * provider's default column naming.
 */
package com.garralin.zbph.sys.domain;

import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import java.io.Serializable;

/**
 * 行政区目录（按年份；status=1 为启用）
 */
@Data
@Entity
@Table(name = "tbime_region_catalog")
public class RegionCatalog implements Serializable {
    @Id
    private Integer id;
    private String name;
    private Integer year;
    private Integer status;
}
