/*
 * Saves Zbhz records after running them through ZbkTransferHandler, and changes the state of
 * several records at once, reverting each one through the handler when the new state is
 * EnumZbkhzState.Revert. Region names are filled in from region codes before the transfer, and
 * reading and saving go through the injected ZbhzService. Both writing methods run in one
 * transaction that rolls back on any exception, so a handler failure undoes the whole batch. lock
 * takes two locks, one for each of the record's two region codes.
 */
package com.garralin.zbph.biz.service.zbtj.hz.impl;

import com.garralin.zbph.biz.constant.zbtj.EnumZbkhzState;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.domain.zbtj.ZbhzMx;
import com.garralin.zbph.biz.dto.zbtj.ZbtjZbhzDTO;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.zbkhandler.ZbkTransferHandler;
import com.garralin.zbph.biz.service.zbtj.hz.ZbhzManageService;
import com.garralin.zbph.biz.service.zbtj.hz.ZbhzService;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.biz.supoort.StringUtils;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.RegionServiceUtil;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 指标互转管理Service<br>
 */
@Service
public class ZbhzManageServiceImpl extends AbstractXmxxManagerServiceImpl<ZbtjZbhzDTO, Zbhz, ZbhzService> implements ZbhzManageService {

    @Autowired
	private ZbkTransferHandler zbkTransferHandler;

    /**
     * @param service
     */
    public ZbhzManageServiceImpl( ZbhzService service) {
        super(service);
    }

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void changeState(String id, String state, SysUser user) {
		if (StringUtils.isBlank(id)) {
            return;
        }
        // Ids arrive comma-separated, so "a,b" becomes two ids; an input of only commas such as
        // "," splits to an empty array, which the size check turns into a no-op.
        List<String> ids = Arrays.asList(id.split(","));
        if (ids.size() == 0) {
            return;
        }
        List<Zbhz> list = service.findByIds(ids);
        for (Zbhz zbhz : list) {
			// Only a revert stamps the revoking user and time and calls the handler; every record
			// still gets the new state, and the whole list is saved in one batch afterwards.
			if (EnumZbkhzState.fromValue(state) == EnumZbkhzState.Revert) {
				zbhz.setCxUserName(user.getUsername());
				zbhz.setCxTime(new Date());
				zbkTransferHandler.revert(zbhz, user);
			}
			
			zbhz.setState(state);
        }
		
		service.batchSaveOrUpdate(list, user);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public String saveOrUpdate(ZbtjZbhzDTO zbtjZbhzDTO, SysUser sysUser) {
        Zbhz xmxx = zbtjZbhzDTO.getXmxx();
        // Full region names are derived from the codes before the transfer, so the handler and the
        // save both see filled names.
        xmxx.setHcXzqmc(RegionServiceUtil.getFullRegionName(xmxx.getHcXzqdm()));
        xmxx.setHrXzqmc(RegionServiceUtil.getFullRegionName(xmxx.getHrXzqdm()));
        List<ZbhzMx> mxDetails = zbtjZbhzDTO.getMxDetails();

		//处理指标调整
		if (mxDetails!= null && mxDetails.size() > 0) {
			zbkTransferHandler.transfer(xmxx, mxDetails, sysUser);
		}
		else {
			zbkTransferHandler.transfer(xmxx, sysUser);
		}
		return super.saveOrUpdate(zbtjZbhzDTO, sysUser);
	}

	/**
	 * Overridden as a no-op, so deleting by xmid removes nothing here.
	 */
	@Override
	public void deleteByXmid(String xmid) {
		return;
	}

	@Override
	public void lock(ZbtjZbhzDTO xmxxDto) {
		LockUtil lockUtil = SpringContextUtil.getBean(LockUtil.class);
		// Each lock key is lshType, "_" and a region code, for example "T_330100"; the Hc-code
		// lock is taken before the Hr-code lock.
		lockUtil.getLock(xmxxDto.getXmxx().getLshType() + "_" + xmxxDto.getXmxx().getHcXzqdm());
		lockUtil.getLock(xmxxDto.getXmxx().getLshType() + "_" + xmxxDto.getXmxx().getHrXzqdm());
	}

}
