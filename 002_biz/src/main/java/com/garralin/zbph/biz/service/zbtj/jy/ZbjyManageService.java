package com.garralin.zbph.biz.service.zbtj.jy;

import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.dto.zbjy.ZbjyConfirmRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyDTO;
import com.garralin.zbph.biz.dto.zbjy.ZbjyLockUnlockRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyLockUnlockResponse;
import com.garralin.zbph.biz.dto.zbjy.ZbjyTransferRequest;
import com.garralin.zbph.biz.dto.zbjy.ZbjyTransferResponse;
import com.garralin.zbph.biz.dto.zbjy.ZbjyZbkgltjDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.sys.domain.SysUser;

import org.springframework.web.multipart.MultipartFile;

/**
 * 指标交易管理Service
 */
public interface ZbjyManageService extends AbstractXmxxManagerService<ZbjyDTO,Zbjy,ZbjyService> {

	/**
	 * 发起转移
	 * @param id
	 * @param zbhz
	 * @param user
	 */
	void transfer(String id,Zbhz zbhz,SysUser user);

	/**
	 * 指标锁定解锁
	 * @param request
	 * @param user
	 * @return
	 */
	ZbjyLockUnlockResponse processLockOrUnlock(ZbjyLockUnlockRequest request, SysUser user);

	/**
	 * 接收确认
	 * @param request
	 * @param user
	 * @return
	 */
	String processReceiveConfirm(ZbjyConfirmRequest request, SysUser user);
	
	/**
	 * 接收指标转移
	 * @param request
	 * @param user
	 * @return
	 */
	ZbjyTransferResponse processTransfer(ZbjyTransferRequest request, SysUser user);

	/**
	 * 接受数据文件
	 * @param file
	 * @param jybh
	 * @param tslx
	 * @param xzqdm
	 * @param lshkcSj
	 * @param user
	 * @return
	 */
	String processReceiveFile(MultipartFile file, String jybh, String tslx, String xzqdm, String lshkcSj, SysUser user);
	
	/**
	 * 根据行政区信息，查询行政区指标总库信息
	 * @param xzqdm
	 * @param zbType
	 * @return
	 */
	public ZbjyZbkgltjDTO findXzqZB(String xzqdm, String zbType);
}
