package com.garralin.zbph.biz.dto.zbjz;

import com.garralin.zbph.biz.annotation.XmglxxJSON;
import com.garralin.zbph.biz.domain.zbjz.BaseZbjzMx;
import com.garralin.zbph.biz.domain.zbjz.BaseZbjzXmxx;
import com.garralin.zbph.biz.dto.base.XmxxDTO;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 直接入库项目 Dto：项目信息及其入库明细
 */
@Data
public class BaseZbjzDTO<X extends BaseZbjzXmxx, MX extends BaseZbjzMx> extends XmxxDTO<X> implements Serializable {

    /**
     * 入库明细
     */
    @XmglxxJSON
    private List<MX> mxDetails;
}
