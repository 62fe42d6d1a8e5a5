/*
 * Defines the service contract for Zbcndx records: the shared item-management operations plus
 * fulfilling a record by id, or several ids at once, on behalf of a user.
 */
package com.garralin.zbph.biz.service.zbjz.cndx;

import com.garralin.zbph.biz.domain.zbjz.Zbcndx;
import com.garralin.zbph.biz.dto.zbjz.ZbtjZbcndxDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

public interface ZbcndxManageService extends AbstractXmxxManagerService<ZbtjZbcndxDTO, Zbcndx, ZbcndxService>{
    void fulfill(String id,String zblx, SysUser user);
    void batchFulfill(List<String> ids, String zblx, SysUser sysUser);
}
