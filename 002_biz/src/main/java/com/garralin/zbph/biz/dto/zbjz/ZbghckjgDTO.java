package com.garralin.zbph.biz.dto.zbjz;

import com.garralin.zbph.biz.domain.zbjz.Zbghckjg;
import com.garralin.zbph.biz.domain.zbjz.ZbghckjgMx;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 挂钩出库解挂入库 Dto
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ZbghckjgDTO extends BaseZbjzDTO<Zbghckjg, ZbghckjgMx> {
}
