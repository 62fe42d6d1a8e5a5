/*
 * Finds, batch inserts-or-updates and deletes records tied to an AbstractXmxx plus a glxm string,
 * using raw Lists.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

public interface BaseXmglxxService {
    void deleteByXmxx(AbstractXmxx xmxx,String glxm);

    void batchInsertOrUpdate(SysUser user, AbstractXmxx xmxx, List resultList,String glxm);

    List findByXmxx(AbstractXmxx xmxx,String glxm);
}
