/*
 * JPA entity for tbime_region_hot with the same columns and constructors as Region except that it
 * has no catalog column. It stores a region's codes, level, bounding box, head value and
 * WKB-converted shape. The shape is hidden from JSON. allName and childrens are @Transient, so
 * they are filled only in memory and stay null after a load.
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
 * 常用行政区
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "tbime_region_hot")
public class RegionHot implements Serializable {
    /**
     * String key without a generator; it must be set before persisting.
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
    /**
     * Converted by GeometryWkbConverter and excluded from Jackson output, so responses carry only
     * the box fields.
     */
    @JsonIgnore
    @Column(name = "f_shape")
    @Convert(converter = GeometryWkbConverter.class)
    private Geometry shape;
    @Transient
    private String allName;
    /**
     * Holds RegionHot children, not Region, so trees built from this table stay within this type.
     */
    @Transient
    private List<RegionHot> childrens;

    /**
     * Fills only the identifying fields. The 9-argument constructor calls this one and adds the
     * box, and the 10-argument one adds head on top of that, so unset fields remain null.
     */
    public RegionHot(String id, String name, String code, String pcode, Integer level) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.pcode = pcode;
        this.level = level;
    }

    public RegionHot(String id, String name, String code, String pcode, Integer level,
                  Double xmin, Double ymin, Double xmax, Double ymax) {
        this(id, name, code, pcode, level);
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    public RegionHot(String id, String name, String code, String pcode, Integer level,
                  Double xmin, Double ymin, Double xmax, Double ymax, String head) {
        this(id, name, code, pcode, level, xmin, ymin, xmax, ymax);
        this.head = head;
    }
}
