package com.garralin.zbph.biz.dto.zbjz;

import com.garralin.zbph.biz.domain.zbjz.Zbjdrk;
import com.garralin.zbph.biz.domain.zbjz.ZbjdrkMx;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 解冻入库 Dto
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ZbjdrkDTO extends BaseZbjzDTO<Zbjdrk, ZbjdrkMx> {
}
