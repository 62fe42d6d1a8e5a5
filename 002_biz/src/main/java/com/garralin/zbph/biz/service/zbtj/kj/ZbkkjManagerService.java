/*
 * Declares the batch operations of the ZbkkjXmxx manager on top of the generic item manager:
 * saving or updating a list of DTOs for one user, and reverting a list of them.
 */
package com.garralin.zbph.biz.service.zbtj.kj;

import com.garralin.zbph.biz.domain.zbkkj.ZbkkjXmxx;
import com.garralin.zbph.biz.dto.zbkkj.ZbkkjDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

public interface ZbkkjManagerService extends AbstractXmxxManagerService<ZbkkjDTO, ZbkkjXmxx, ZbkkjXmxxService> {
    /**
     * 批量新增更新坐标库扣减
     * @param zbkkjDTOS
     * @param sysUser
     */
    void bacthSaveOrUpdate(List<ZbkkjDTO> zbkkjDTOS, SysUser sysUser);

    /**
     * 批量撤回坐标库扣减
     * @param zbkkjDTOs
     * @param sysUser
     */
    void batchRevert(List<ZbkkjDTO> zbkkjDTOs, SysUser sysUser);
}
