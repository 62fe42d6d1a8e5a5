package com.garralin.zbph.biz.dto.xfstbrk;

import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetail;
import com.garralin.zbph.biz.dto.base.XmxxDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 图斑入库明细
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ZbkTbrkDTO extends XmxxDTO<ZbkTbrkDetail> {
}
