package com.garralin.zbph.biz.dto.zbjy;

import com.garralin.zbph.biz.annotation.XmglxxJSON;
import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.domain.zbjy.ZbjyMx;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.dto.base.XmxxDTO;
import com.garralin.zbph.biz.service.base.impl.XmglXmfjService;
import com.garralin.zbph.biz.service.base.impl.XmglZbjyHzService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyMxService;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 指标交易 Dto
 *
 */
@Data
public class ZbjyDTO extends XmxxDTO<Zbjy> implements Serializable {

    /**
     * 指标明细
     */
    @XmglxxJSON(serviceClass = ZbjyMxService.class)
    private List<ZbjyMx> mxDetails;

    /**
     * 指标汇总
     */
    @XmglxxJSON(serviceClass = XmglZbjyHzService.class, tag = "1")
    private List<Zbhz> hzDetails;

    /**
     * 附件
     */
    @XmglxxJSON(serviceClass = XmglXmfjService.class)
    private List<BaseXmfj> fjDetails;


}
