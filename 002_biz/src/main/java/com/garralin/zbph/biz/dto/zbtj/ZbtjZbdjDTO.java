package com.garralin.zbph.biz.dto.zbtj;

import com.garralin.zbph.biz.annotation.XmglxxJSON;
import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.domain.zbtj.ZbdjMx;
import com.garralin.zbph.biz.dto.base.XmxxDTO;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 指标冻结 Dto
 */
@Data
public class ZbtjZbdjDTO extends XmxxDTO<Zbdj> implements Serializable {

    /**
     * 冻结明细
     */
    @XmglxxJSON
    private List<ZbdjMx> mxDetails;
}
