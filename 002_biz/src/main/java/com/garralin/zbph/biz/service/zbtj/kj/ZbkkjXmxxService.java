/*
 * Adds a single-record revert to the generic item service for ZbkkjXmxx records; the batch manager
 * calls it once per item.
 */
package com.garralin.zbph.biz.service.zbtj.kj;

import com.garralin.zbph.biz.domain.zbkkj.ZbkkjXmxx;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;
import com.garralin.zbph.sys.domain.SysUser;

public interface ZbkkjXmxxService extends AbstractXmxxService<ZbkkjXmxx> {
    /**
     * 撤回坐标库扣减
     * @param xmxx
     * @param sysUser
     */
    void revert(ZbkkjXmxx xmxx, SysUser sysUser);
}
