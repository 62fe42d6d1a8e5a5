package com.garralin.zbph.biz.service.zbtj.hz;

import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.dto.zbtj.ZbtjZbhzDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.sys.domain.SysUser;

/**
 * 指标互转管理Service<br>
 */
public interface ZbhzManageService extends AbstractXmxxManagerService<ZbtjZbhzDTO,Zbhz,ZbhzService> {

    /**
	 * 修改状态
	 * @param id
	 * @param state
	 * @param user
	 */
	void changeState(String id,String state,SysUser user);
}
