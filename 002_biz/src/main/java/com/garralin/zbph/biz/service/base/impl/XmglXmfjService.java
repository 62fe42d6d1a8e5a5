/*
 * Deletes, saves and reads BaseXmfj rows of a project through BaseXmfjService and uses segment as
 * the relation type. A blank segment widens delete and find to every row with the project's xmid.
 * Otherwise only rows with that relation type are affected. Saving stamps each item with the xmid
 * and a relation type, then makes one batchInsert call.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.biz.service.base.BaseXmfjService;
import com.garralin.zbph.biz.service.base.BaseXmglxxService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class XmglXmfjService implements BaseXmglxxService {
    @Autowired
    private BaseXmfjService baseXmfjService;

    @Override
    public void deleteByXmxx(AbstractXmxx xmxx, String segment) {
        if(StrUtil.isBlank(segment)){
            baseXmfjService.deleteByXmId(xmxx.getXmid());
        }else{
            baseXmfjService.deleteByXmIdAndRelateType(xmxx.getXmid(),segment);
        }
    }

    @Override
    public void batchInsertOrUpdate(SysUser opUser, AbstractXmxx xmxx, List xmglxxs, String segment) {
        // Items are changed in place before the insert. A null list or a null xmxx throws
        // NullPointerException.
        xmglxxs.forEach(f -> {
            BaseXmfj baseXmfj = (BaseXmfj) f;
            baseXmfj.setXmid(xmxx.getXmid());
            // An item with no relation type, or with "1", takes the segment; any other value
            // stays. With segment "03", "1" becomes "03" and "05" stays "05". Every element must
            // be a BaseXmfj, or the cast throws ClassCastException.
            baseXmfj.setRelation_type((baseXmfj.getRelation_type() == null || "1".equals(baseXmfj.getRelation_type())) ?
                    segment : baseXmfj.getRelation_type());
        });
        baseXmfjService.batchInsert(xmglxxs, opUser);
    }

    @Override
    public List findByXmxx(AbstractXmxx xmxx, String segment) {
        if(StrUtil.isBlank(segment)){
            return baseXmfjService.findByXmid(xmxx.getXmid());
        }
        return baseXmfjService.findByXmidAndRelateType(xmxx.getXmid(),segment);
    }
}
