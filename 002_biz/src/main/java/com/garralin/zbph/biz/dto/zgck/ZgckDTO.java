package com.garralin.zbph.biz.dto.zgck;

import com.garralin.zbph.biz.annotation.XmglxxJSON;
import com.garralin.zbph.biz.constant.base.EnumGlxxOpertype;
import com.garralin.zbph.biz.domain.base.BaseCheckDetail;
import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.biz.domain.zgck.ZgckBcgdDkDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckBcgdXzqDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.domain.zgck.ZgckZyfwDetail;
import com.garralin.zbph.biz.domain.zgck.ZgckZymjDetail;
import com.garralin.zbph.biz.dto.base.XmxxDTO;
import com.garralin.zbph.biz.service.base.impl.XmglCheckService;
import com.garralin.zbph.biz.service.base.impl.XmglXmfjService;
import com.garralin.zbph.biz.service.zgck.impl.ZgckBcgdDkDetailServiceImpl;
import com.garralin.zbph.biz.service.zgck.impl.ZgckBcgdXzqDetailServiceImpl;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 占用出库项目
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ZgckDTO extends XmxxDTO<ZgckXmxx> implements Serializable {
    /**
     * 按行政区填报的补充耕地（查询时带出当前余额）
     */
    @XmglxxJSON(serviceClass = ZgckBcgdXzqDetailServiceImpl.class)
    private List<ZgckBcgdXzqDetail> bcgdXzqDetails;

    /**
     * 锁定的补充耕地地块（详情按需单独加载）
     */
    @XmglxxJSON(serviceClass = ZgckBcgdDkDetailServiceImpl.class, ignoreOpers = {EnumGlxxOpertype.Detail})
    private List<ZgckBcgdDkDetail> bcgdDetails;

    /**
     * 占用耕地面积
     */
    @XmglxxJSON
    private List<ZgckZymjDetail> zygdmjDetails;

    /**
     * 占用耕地范围
     */
    @XmglxxJSON
    private List<ZgckZyfwDetail> zygdfwDetails;

    /**
     * 附件
     */
    @XmglxxJSON(serviceClass = XmglXmfjService.class)
    private List<BaseXmfj> fjDetails;

    /**
     * 审核记录（保存项目时不改动，删除项目时一并删除）
     */
    @XmglxxJSON(serviceClass = XmglCheckService.class, ignoreOpers = {EnumGlxxOpertype.SaveOrUpdate})
    private List<BaseCheckDetail> baseCheckDetails;
}
