/*
 * Pairs one input detail with its optional spatial detail so that both travel in one request.
 */
package com.garralin.zbph.biz.dto.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKSpatialDetail;

import lombok.Data;

/**
 * 一条入库：入库明细，可带地块图形。
 */
@Data
public class ZBKInputDTO {
    private ZBKInputDetail zbkInputDetail;
    private ZBKSpatialDetail zbkSpatialDetail;
}
