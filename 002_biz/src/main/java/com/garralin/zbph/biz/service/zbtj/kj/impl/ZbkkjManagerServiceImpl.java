/*
 * Coordinates saving and reverting ZbkkjXmxx items. New items get a region name and, when fnzbk is
 * on, a deduction through ZbkReduceHandler before the inherited save runs. Batch revert does the
 * opposite: it gives the deduction back, marks the record reverted through ZbkkjXmxxService, and
 * replaces its revert attachments. Both batch methods are transactional with rollback on any
 * exception, so a failure on one item rolls back the whole list.
 */
package com.garralin.zbph.biz.service.zbtj.kj.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.zbkkj.ZbkkjXmxx;
import com.garralin.zbph.biz.dto.zbkkj.ZbkkjDTO;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.BaseXmfjService;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.zbkhandler.ZbkReduceHandler;
import com.garralin.zbph.biz.service.zbtj.kj.ZbkkjManagerService;
import com.garralin.zbph.biz.service.zbtj.kj.ZbkkjXmxxService;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.RegionServiceUtil;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZbkkjManagerServiceImpl extends AbstractXmxxManagerServiceImpl<ZbkkjDTO, ZbkkjXmxx, ZbkkjXmxxService>
        implements ZbkkjManagerService {
    @Autowired
    private ZbkkjXmxxService xmxxService;
    @Autowired
    private BaseLshService baseSidService;
    @Autowired
    private ZbkReduceHandler zbkReduceHandler;
    @Autowired
    private BaseXmfjService baseXmfjService;

    /**
     * Defaults to true when the property is absent; when false, saving and reverting skip every
     * ZbkReduceHandler call.
     */
    @Value("${project.fnzbk:true}")
    protected boolean fnzbk;

    public ZbkkjManagerServiceImpl(ZbkkjXmxxService service) {
        super(service);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void bacthSaveOrUpdate(List<ZbkkjDTO> zbkkjDTOS, SysUser sysUser) {
        // One number is generated per batch and shared by every item whose lsh is blank, so items
        // saved together are grouped under it; it is generated even when every item already has
        // one.
        String sid = baseSidService.generateLsh(sysUser.getXzqdm(), EnumLshType.ZBKJ);
        for (ZbkkjDTO zbkkjDTO : zbkkjDTOS) {
            if (StrUtil.isBlank(zbkkjDTO.getXmxx().getLsh())) {
                zbkkjDTO.getXmxx().setLsh(sid);
            }
            saveOrUpdate(zbkkjDTO, sysUser);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdate(ZbkkjDTO zbkkjDTO, SysUser sysUser) {
        // A blank xmid marks a new item: only then are the region name filled and the deduction
        // applied, so updating an existing item never deducts again.
        if (StrUtil.isBlank(zbkkjDTO.getXmxx().getXmid())) {
            zbkkjDTO.getXmxx().setKjXzqmc(RegionServiceUtil.getFullRegionName(zbkkjDTO.getXmxx().getKjXzqdm()));
            if (this.fnzbk) {
                zbkReduceHandler.reduce(zbkkjDTO.getXmxx(), sysUser);
            }
        }
        // The xmid is read only after the inherited save, so any id that save assigns to a new
        // item is what the caller gets back.
        super.saveOrUpdate(zbkkjDTO, sysUser);

        return zbkkjDTO.getXmxx().getXmid();
    }

    @Override
    public void lock(ZbkkjDTO xmxxDto) {
        LockUtil lockUtil = (LockUtil) SpringContextUtil.getBean(LockUtil.class);
        // The lock key joins lsh type, name and number, so two requests for the same item contend
        // for one lock; a null part is appended as the text "null".
        lockUtil.getLock(xmxxDto.getXmxx().getLshType() + xmxxDto.getXmxx().getXmmc() + xmxxDto.getXmxx().getXmbh());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchRevert(List<ZbkkjDTO> zbkkjDTOs, SysUser sysUser) {
        for (ZbkkjDTO zbkkjDTO : zbkkjDTOs) {
            // With fnzbk set, the deduction recorded under the item's kjsid is given back.
            if (this.fnzbk)
                zbkReduceHandler.revert(zbkkjDTO.getXmxx(), sysUser);

            // Runs after the deduction is given back and before the attachments are replaced.
            xmxxService.revert(zbkkjDTO.getXmxx(), sysUser);

            // Existing revert attachments are deleted first, so repeating a revert leaves only the
            // newly supplied set.
            baseXmfjService.deleteByXmIdAndRelateType(zbkkjDTO.getXmxx().getXmid(), "撤回附件");

            // With no cxfjDetails the old revert attachments are still removed and none are added;
            // otherwise each one is tagged with the relation type and the item's xmid before the
            // insert.
            if (zbkkjDTO.getCxfjDetails() != null) {
                zbkkjDTO.getCxfjDetails().forEach(f -> f.setRelation_type("撤回附件"));
                zbkkjDTO.getCxfjDetails().forEach(f -> f.setXmid(zbkkjDTO.getXmxx().getXmid()));
                baseXmfjService.batchInsert(zbkkjDTO.getCxfjDetails(), sysUser);
            }
        }
    }
}
