package com.garralin.zbph.biz.dto.zbkkj;

import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.biz.domain.zbkkj.ZbkkjXmxx;
import com.garralin.zbph.biz.dto.base.XmxxDTO;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 指标扣减 Dto
 */
@Data
public class ZbkkjDTO extends XmxxDTO<ZbkkjXmxx> implements Serializable {

    /**
     * 撤回附件（撤回时单独保存）
     */
    private List<BaseXmfj> cxfjDetails;
}
