/*
 * Handles a project as a whole DTO, handing the save, detail and delete work to
 * XmxxManagerServiceUtil together with the wrapped project service. lock takes a named lock built
 * from the project type and the project's id, or its name when there is no id yet.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.dto.base.XmxxDTO;
import com.garralin.zbph.biz.service.base.AbstractObjectService;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import org.springframework.transaction.annotation.Transactional;

public abstract class AbstractXmxxManagerServiceImpl<T extends XmxxDTO<E>,
        E extends AbstractXmxx,
        F extends AbstractXmxxService<E>>
        implements AbstractXmxxManagerService<T,E,F>, AbstractObjectService<T> {

    /**
     * Project service supplied by the subclass. It is passed to each XmxxManagerServiceUtil call.
     */
    protected F service;

    public AbstractXmxxManagerServiceImpl(F service){
        this.service = service;
    }

    /**
     * 新增或更新项目信息
     *
     * @param xmxxDto  项目信息dto
     * @param sysUser  当前用户
     * @return         项目id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdate(T xmxxDto, SysUser sysUser){
        // Returns the project id produced by the shared save routine.
        return XmxxManagerServiceUtil.saveOrUpdate(service, xmxxDto, sysUser);
    }

    /**
     * 根据项目id获取项目信息dto
     *
     * @param xmid  项目id
     * @return 项目信息dto
     */
    @Override
    public T detailByXmid(String xmid) {
        return (T) XmxxManagerServiceUtil.detailByXmid(service, xmid, getClassT());
    }

    /**
     * 根据项目id，删除所有项目信息
     *
     * @param xmid  项目id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByXmid(String xmid){
        // Runs inside this method's transaction, so a failure in the shared delete rolls it all
        // back.
        XmxxManagerServiceUtil.deleteByXmid(service, xmid,getClassT());
    }

    /**
     * 按项目类型及项目id（无id时用项目名称）加锁
     *
     * @param xmxxDto  项目信息dto
     */
    @Override
    public void lock(T xmxxDto) {
        // The lock helper is fetched from the Spring context on each call instead of being
        // injected.
        LockUtil lockUtil = SpringContextUtil.getBean(LockUtil.class);
        // The key is the lock-series type, an underscore and the project id, for example type_123.
        // A new project with no id uses its project name in place of the id.
        if(StrUtil.isNotBlank(xmxxDto.getXmxx().getXmid())){
            lockUtil.getLock(xmxxDto.getXmxx().getLshType()+"_"+xmxxDto.getXmxx().getXmid());
        }else{
            lockUtil.getLock(xmxxDto.getXmxx().getLshType()+"_"+xmxxDto.getXmxx().getXmmc());
        }
    }
}
