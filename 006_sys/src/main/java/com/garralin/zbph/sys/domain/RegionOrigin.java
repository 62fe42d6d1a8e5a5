/*
 * JPA entity for tbime_region_origin rows: a region's codes, bounding box, pinyin, head value,
 * level, isDirect number and full boundary geometry. The constructor fills every column except id
 * and geometry, which must be set through the Lombok setters. The geometry goes through
 * GeometryWkbConverter and is hidden from JSON.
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
import java.io.Serializable;

/**
 * 行政区原始边界（带完整图形，用于定位和边界查询）
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "tbime_region_origin")
public class RegionOrigin implements Serializable {
    @Id
    @Column(name = "f_id")
    private Long id;
    @Column(name = "f_name")
    private String name;
    @Column(name = "f_code")
    private String code;
    @Column(name = "f_pcode")
    private String pcode;
    @Column(name = "f_xmin")
    private Double xmin;
    @Column(name = "f_ymin")
    private Double ymin;
    @Column(name = "f_xmax")
    private Double xmax;
    @Column(name = "f_ymax")
    private Double ymax;
    @Column(name = "f_pinyin")
    private String pinyin;
    @Column(name = "f_head")
    private String head;
    @Column(name = "f_levels")
    private Integer level;
    /**
     * Kept as an Integer rather than a boolean, so whatever number the column holds is passed
     * through unchanged.
     */
    @Column(name = "f_isdirect")
    private Integer isDirect;
    @JsonIgnore
    @Column(name = "f_geometry")
    @Convert(converter = GeometryWkbConverter.class)
    private Geometry geometry;

    /**
     * Takes no id or geometry; both stay null until set separately.
     */
    public RegionOrigin(String name, String code, String pcode, Double xmin, Double ymin, Double xmax, Double ymax,
                        String pinyin, String head, Integer level, Integer isDirect) {
        this.name = name;
        this.code = code;
        this.pcode = pcode;
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
        this.pinyin = pinyin;
        this.head = head;
        this.level = level;
        this.isDirect = isDirect;
    }
}
