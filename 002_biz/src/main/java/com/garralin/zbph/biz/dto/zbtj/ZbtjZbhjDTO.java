package com.garralin.zbph.biz.dto.zbtj;

import com.garralin.zbph.biz.annotation.XmglxxJSON;
import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.domain.zbtj.ZbhjMx;
import com.garralin.zbph.biz.dto.base.XmxxDTO;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 指标核减 Dto
 */
@Data
public class ZbtjZbhjDTO extends XmxxDTO<Zbhj> implements Serializable {

    /**
     * 核减明细
     */
    @XmglxxJSON
    private List<ZbhjMx> hjmx;
}
