/*
 * Sets the state and finish time on a ZbkkjXmxx record before handing it to the inherited save. A
 * normal save marks it Success, a revert marks it Revert, and both stamp the current time.
 */
package com.garralin.zbph.biz.service.zbtj.kj.impl;

import cn.hutool.core.date.DateUtil;

import com.garralin.zbph.biz.constant.zbkkj.EnumZbkKjState;
import com.garralin.zbph.biz.domain.zbkkj.ZbkkjXmxx;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxServiceImpl;
import com.garralin.zbph.biz.service.zbtj.kj.ZbkkjXmxxService;
import com.garralin.zbph.sys.domain.SysUser;

import org.springframework.stereotype.Service;

@Service
public class ZbkkjXmxxServiceImpl extends AbstractXmxxServiceImpl<ZbkkjXmxx> implements ZbkkjXmxxService {
    @Override
    public String getTableName() {
        return ZbkkjXmxx.getTableName();
    }

    @Override
    public void saveOrUpdate(ZbkkjXmxx xmxx, SysUser sysUser) {
        // Every save through this service, including updates of an existing record, resets the
        // state to Success.
        xmxx.setKjState(EnumZbkKjState.Success);
        xmxx.setFinishDate(DateUtil.now());
        super.saveOrUpdate(xmxx, sysUser);
    }

    @Override
    public void revert(ZbkkjXmxx xmxx, SysUser sysUser) {
        xmxx.setKjState(EnumZbkKjState.Revert);
        xmxx.setFinishDate(DateUtil.now());
        // Calls the parent save directly, not the override above, which would overwrite Revert
        // with Success.
        super.saveOrUpdate(xmxx, sysUser);
    }
}
