package com.garralin.zbph.biz.dto.zbtj;

import com.garralin.zbph.biz.annotation.XmglxxJSON;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.domain.zbtj.ZbhzMx;
import com.garralin.zbph.biz.dto.base.XmxxDTO;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 指标划转 Dto
 */
@Data
public class ZbtjZbhzDTO extends XmxxDTO<Zbhz> implements Serializable {

    /**
     * 划转明细
     */
    @XmglxxJSON
    private List<ZbhzMx> mxDetails;
}
