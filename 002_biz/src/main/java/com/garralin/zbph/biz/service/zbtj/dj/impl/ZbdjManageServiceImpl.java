/*
 * Freezes and reverts Zbdj records through ZbkFreezeHandler and stores them with the injected
 * ZbdjService. saveOrUpdate freezes the detail rows, stamps the saving user's level, then hands
 * off to the base save. batchFreeze reloads each record by xmid and passes it through
 * saveOrUpdate. changeState splits a comma-separated id string, optionally checks user levels,
 * reverts freezes when the state is Revert, and saves all records in one batch. Deletion is
 * refused, and lock takes one lock per detail row.
 */
package com.garralin.zbph.biz.service.zbtj.dj.impl;

import com.garralin.zbph.biz.constant.base.EnumUserLevel;
import com.garralin.zbph.biz.constant.zbtj.EnumZbkdjState;
import com.garralin.zbph.biz.domain.zbtj.Zbdj;
import com.garralin.zbph.biz.dto.zbtj.ZbtjZbdjDTO;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.zbkhandler.ZbkFreezeHandler;
import com.garralin.zbph.biz.service.zbtj.dj.ZbdjManageService;
import com.garralin.zbph.biz.service.zbtj.dj.ZbdjService;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.biz.supoort.StringUtils;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 占补平衡入库 接口实现。
 */
@Service
public class ZbdjManageServiceImpl extends AbstractXmxxManagerServiceImpl<ZbtjZbdjDTO, Zbdj, ZbdjService> implements ZbdjManageService {

	/**
	 * Freezes in saveOrUpdate and reverts in changeState.
	 */
	@Autowired
	private ZbkFreezeHandler zbkFreezeHandler;

	/**
	 * Read from project.jdAuthVerify and false when the property is absent. When true, changeState
	 * rejects records whose stored user level is numerically lower than the caller's.
	 */
	@Value("${project.jdAuthVerify:false}")
	private Boolean jdAuthVerify;

	public ZbdjManageServiceImpl(ZbdjService service) {
		// The service given here is what this class uses as service.
		super(service);
	}
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void changeState(String id, String state, SysUser user) {
		if (StringUtils.isBlank(id)) {
			return;
		}
		// For example "a,b" gives ["a","b"]. Parts are not trimmed, so spaces stay in the ids.
		List<String> ids = Arrays.asList(id.split(","));

		if (ids.size() == 0) {
			return;
		}
		List<Zbdj> list = service.findByIds(ids);

		// Every record is checked before any is changed, so one failing record rejects the whole
		// call. For example, caller level 3 and record level 2 throws because 2 < 3.
		if (jdAuthVerify) {
			String userLevel = EnumUserLevel.fromSysUser(user).toValue();
			int userLevelInt = Integer.parseInt(userLevel);
			for (Zbdj zbdj : list) {
				// Records with no stored user level skip the check.
				if (zbdj.getUserLevel() != null && Integer.valueOf(zbdj.getUserLevel()) < userLevelInt) {
					throw new RuntimeException("该指标由上级政区冻结，本级无法解冻。");
				}
			}
		}

		for (Zbdj zbdj : list) {
			// Only Revert calls the handler and records the revert time and user. Any other state
			// only overwrites the state.
			if (EnumZbkdjState.fromValue(state) == EnumZbkdjState.Revert) {
				zbkFreezeHandler.revert(zbdj, user);
				zbdj.setJdtime(new Date());
				zbdj.setJdUserName(user.getUsername());
			}
			zbdj.setState(state);
		}
		// One batch save after the loop. Because of rollbackFor, an exception from revert rolls
		// back all changes.
		service.batchSaveOrUpdate(list,null);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void changeState(String id, String state, SysUser user,String jdbz) {
		if (StringUtils.isBlank(id)) {
			return;
		}
		List<String> ids = Arrays.asList(id.split(","));

		if (ids.size() == 0) {
			return;
		}
		List<Zbdj> list = service.findByIds(ids);

		if (jdAuthVerify) {
			String userLevel = EnumUserLevel.fromSysUser(user).toValue();
			int userLevelInt = Integer.parseInt(userLevel);
			for (Zbdj zbdj : list) {
				if (zbdj.getUserLevel() != null && Integer.valueOf(zbdj.getUserLevel()) < userLevelInt) {
					throw new RuntimeException("该指标由上级政区冻结，本级无法解冻。");
				}
			}
		}

		for (Zbdj zbdj : list) {
			if (EnumZbkdjState.fromValue(state) == EnumZbkdjState.Revert) {
				zbkFreezeHandler.revert(zbdj, user);
				zbdj.setJdtime(new Date());
				zbdj.setJdUserName(user.getUsername());
				zbdj.setJdbz(jdbz);
			}
			zbdj.setState(state);
		}
		service.batchSaveOrUpdate(list,null);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void batchFreeze(List<String> ids, SysUser sysUser) {
		// All ids run inside this method's transaction, so one failure rolls back every freeze in
		// the batch.
		for (String id : ids) {
			ZbtjZbdjDTO zbtjZbdjDTO = detailByXmid(id);
			saveOrUpdate(zbtjZbdjDTO, sysUser);
		}
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String saveOrUpdate(ZbtjZbdjDTO zbtjZbdjDTO, SysUser sysUser) {
		Zbdj xmxx = zbtjZbdjDTO.getXmxx();

		// Freezing happens before the user level is set and before the base save.
		zbkFreezeHandler.freeze(xmxx, zbtjZbdjDTO.getMxDetails(), sysUser);

		// This stored level is what changeState later compares against the caller's level.
		String userLevel = EnumUserLevel.fromSysUser(sysUser).toValue();
		zbtjZbdjDTO.getXmxx().setUserLevel(userLevel);
		return super.saveOrUpdate(zbtjZbdjDTO, sysUser);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteByXmid(String xmid) {
		// Deletion always throws, whatever the xmid.
		throw new RuntimeException("不支持删除操作!!!!");
	}

	@Override
	public void lock(ZbtjZbdjDTO xmxxDto) {
		// LockUtil is looked up from the Spring context, not injected.
		LockUtil lockUtil = SpringContextUtil.getBean(LockUtil.class);

		xmxxDto.getMxDetails().stream().forEach(f -> {
			// The key is lshType + "_" + xmmc + xmbh. For example "A", "m", "01" gives "A_m01".
			lockUtil.getLock(xmxxDto.getXmxx().getLshType()+"_"+f.getXmmc()+f.getXmbh());
		});
	}
}
