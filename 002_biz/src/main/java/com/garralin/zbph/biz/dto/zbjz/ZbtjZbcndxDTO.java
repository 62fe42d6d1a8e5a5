package com.garralin.zbph.biz.dto.zbjz;

import com.garralin.zbph.biz.domain.zbjz.Zbcndx;
import com.garralin.zbph.biz.dto.base.XmxxDTO;

import java.io.Serializable;

import lombok.Data;

/**
 * 承诺兑现 Dto
 */
@Data
public class ZbtjZbcndxDTO extends XmxxDTO<Zbcndx> implements Serializable {
}
