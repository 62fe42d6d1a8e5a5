/*
 * Declares the management contract for Zbdj records on top of the shared manager service: changing
 * the state of one or more records by id, optionally with a note, and freezing a batch.
 */
package com.garralin.zbph.biz.service.zbtj.dj;

import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.dto.zbtj.ZbtjZbdjDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

/**
 * 占补平衡入库 服务
 */
public interface ZbdjManageService extends AbstractXmxxManagerService<ZbtjZbdjDTO, Zbdj,ZbdjService> {

	/**
	 * 更改状态
	 * @param id
	 * @param state
	 * @param user
	 */
	void changeState(String id, String state, SysUser user);
	/**
	 * Same as the three-argument form, except that jdbz is also stored on each record whose state
	 * is set to a revert.
	 */
	void changeState(String id, String state, SysUser user,String jdbz);

	void batchFreeze(List<String> ids, SysUser sysUser);
}
