/*
 * JPA entity for one row of tbime_region: a region's id, name, own and parent code, level,
 * bounding box, head value, catalog number and boundary geometry. Jackson serialises the four box
 * fields but never the geometry. The two @Transient fields have no column, so they stay null after
 * loading until code sets them.
 */
package com.garralin.zbph.sys.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.vividsolutions.jts.geom.Geometry;
import lombok.Data;
import lombok.NoArgsConstructor;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import java.io.Serializable;
import java.util.List;

/**
 * 行政区（按目录 catalog 分版本）
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "tbime_region")
public class Region implements Serializable {
    /**
     * String key with no generator, so it must be assigned before the entity is persisted.
     */
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_code")
    private String code;
    @Column(name = "f_pcode")
    private String pcode;
    @Column(name = "f_levels")
    private Integer level;
    @Column(name = "f_xmin")
    private Double xmin;
    @Column(name = "f_ymin")
    private Double ymin;
    @Column(name = "f_xmax")
    private Double xmax;
    @Column(name = "f_ymax")
    private Double ymax;
    @Column(name = "f_head")
    private String head;
    @Column(name = "f_catalog")
    private Integer catalog;
    @JsonIgnore
    @Column(name = "f_shape")
    @Convert(converter = GeometryWkbConverter.class)
    private Geometry shape;
    @Transient
    private String allName;
    @Transient
    private List<Region> childrens;

    /**
     * Sets only the identifying fields and leaves the box, head, catalog and shape null. The
     * longer constructors chain through this one and then add the box and, last, head. None of
     * them sets catalog, so callers set it through setCatalog when it is needed.
     */
    public Region(String id, String name, String code, String pcode, Integer level) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.pcode = pcode;
        this.level = level;
    }

    public Region(String id, String name, String code, String pcode, Integer level,
                  Double xmin, Double ymin, Double xmax, Double ymax) {
        this(id, name, code, pcode, level);
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    public Region(String id, String name, String code, String pcode, Integer level,
                  Double xmin, Double ymin, Double xmax, Double ymax, String head) {
        this(id, name, code, pcode, level, xmin, ymin, xmax, ymax);
        this.head = head;
    }
}
