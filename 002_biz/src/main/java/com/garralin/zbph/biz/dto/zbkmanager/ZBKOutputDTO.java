/*
 * One outgoing or locking operation on indicator zbid. It carries the cultivated, paddy and
 * capacity amounts taken, the operator and target project, the region codes and names, and an
 * optional shape for each amount. The three shapes go through the custom geometry JSON converters.
 */
package com.garralin.zbph.biz.dto.zbkmanager;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.supoort.JsonGeometryDeserialize;
import com.garralin.zbph.biz.supoort.JsonGeometrySerializer;

import lombok.Data;

import org.locationtech.jts.geom.Geometry;

/**
 * 一条出库/锁定：从指标 zbid 取出的耕地、水田、产能量，以及操作与去向信息。
 */
@Data
public class ZBKOutputDTO {
    private String zbid;
    /**
     * Primitive doubles, so an amount missing from a request deserializes to 0 rather than null.
     */
    private double gdmj;
    private double stmj;
    private double cnzb;
    private String czlx;
    private String czxzqdm;
    private String czxzqmc;
    private String ckxzqdm;
    private String ckxzqmc;
    private String xmbh;
    private String xmmc;
    private String userid;
    private String username;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    private Geometry gdShape;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    private Geometry stShape;
    @JsonSerialize(using = JsonGeometrySerializer.class)
    @JsonDeserialize(using = JsonGeometryDeserialize.class)
    private Geometry cnzbShape;
    /**
     * 指标地块（有则不再查库）
     */
    private ZBKDKDetail zbkdkDetail;
}
