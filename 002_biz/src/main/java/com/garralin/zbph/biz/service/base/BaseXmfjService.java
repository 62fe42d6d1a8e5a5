/*
 * Declares storing BaseXmfj records in batch for a SysUser and finding or deleting them by xmid,
 * optionally narrowed by relateType.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

public interface BaseXmfjService {

    void batchInsert(List<BaseXmfj> fjList, SysUser user);
    List<BaseXmfj> findByXmid(String XMID);

    List<BaseXmfj> findByXmidAndRelateType(String xmid, String relateType);

    void deleteByXmId(String xmid);

    void deleteByXmIdAndRelateType(String xmid, String relateType);
}
