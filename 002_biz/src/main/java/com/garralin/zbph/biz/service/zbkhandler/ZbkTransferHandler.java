package com.garralin.zbph.biz.service.zbkhandler;

import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.domain.zbtj.ZbhzMx;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

/**
 * The three transfer overloads differ in input: the Zbhz alone, the Zbhz with its ZbhzMx details,
 * or prebuilt ZBKOutputDTOs.
 */
public interface ZbkTransferHandler {


    /**
     * 无稻现状占稻转占补
     *
     * @param zbhz
     * @param sysUser
     */
    void transfer(Zbhz zbhz, SysUser sysUser);


    /**
     * 多数据多种类型产出
     *
     * @param zbhz
     * @param sysUser
     * @param zbhzMxs
     */
    void transfer(Zbhz zbhz, List<ZbhzMx> zbhzMxs, SysUser sysUser);


    /**
     * 占补平衡撤销
     *
     * @param zbhz
     * @param sysUser
     */
    void revert(Zbhz zbhz, SysUser sysUser);



    /**
     * 无稻状积占稻转占补
     *
     * @param zbhz
     * @param outputDTOS
     * @param sysUser
     */
    void transferWithUnlockedIndicators(Zbhz zbhz, List<ZBKOutputDTO> outputDTOS, SysUser sysUser);
}
