/*
 * Marks Zbcndx records as fulfilled. `fulfill` takes one or more comma-separated ids and loads the
 * records. For each one it stamps the acting user's details and the times, calls
 * `ZbkPromiseHandler`, and then sets the fulfilled state. It saves the whole list in one call at
 * the end. Deleting by xmid is always refused, and locking builds its key from the record's own
 * fields.
 */
package com.garralin.zbph.biz.service.zbjz.cndx.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.constant.base.EnumUserLevel;
import com.garralin.zbph.biz.constant.zbjz.EnumZbcndxState;
import com.garralin.zbph.biz.domain.zbjz.Zbcndx;
import com.garralin.zbph.biz.dto.zbjz.ZbtjZbcndxDTO;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.zbjz.cndx.ZbcndxManageService;
import com.garralin.zbph.biz.service.zbjz.cndx.ZbcndxService;
import com.garralin.zbph.biz.service.zbkhandler.ZbkPromiseHandler;
import com.garralin.zbph.biz.supoort.LockUtil;
import com.garralin.zbph.biz.supoort.StringUtils;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZbcndxManageServiceImpl extends AbstractXmxxManagerServiceImpl<ZbtjZbcndxDTO, Zbcndx, ZbcndxService> implements ZbcndxManageService {

    /**
     * Receives each record once the user details and times are set, but before `dxdate` and the
     * fulfilled state are written.
     */
    @Autowired
    private ZbkPromiseHandler zbkPromiseHandler;
    /**
     * The base class keeps this service as `service`, which `fulfill` uses to load and save.
     */
    public ZbcndxManageServiceImpl(ZbcndxService service) {
        super(service);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void fulfill(String id,String zblx, SysUser user) {
        if(StringUtils.isBlank(id)) {
            return;
        }
        // The id string may hold several ids, e.g. "a,b" gives [a, b]; a lone "," splits to an
        // empty array and is caught by the size check below.
        List<String> ids = Arrays.asList(id.split(","));
        if(ids.size()==0) {
            return;
        }
        List<Zbcndx> list = service.findByIds(ids);
        for (Zbcndx zbcndx : list) {
            // One already fulfilled record aborts the whole call before anything is saved, and the
            // transaction rolls back.
            if(EnumZbcndxState.Fulfilled.toValue().equals(zbcndx.getDxstate())) {
                throw new RuntimeException("该承诺指标已兑现，无需重复操作。");
            }
            if(StringUtils.isNotBlank(zblx)) {
                zbcndx.setZblx(zblx);
            }

            //兑现单位用户字段均为设置的第一次兑现用户的信息
            zbcndx.setUserId(user.getId());
            // The alias is preferred when it is non-blank; otherwise the login username is used.
            zbcndx.setUserName(StrUtil.isNotBlank(user.getAlisname())?user.getAlisname():user.getUsername());
            zbcndx.setUserTel(user.getTel());
            zbcndx.setUserLevel(EnumUserLevel.fromSysUser(user).toValue());

            Date nowdate = new Date();
            // `updateDate` and `finishDate` hold the same instant as `dxdate`, as a string of
            // epoch milliseconds.
            zbcndx.setUpdateDate(String.valueOf(nowdate.getTime()));
            zbcndx.setFinishDate(String.valueOf(nowdate.getTime()));
            zbkPromiseHandler.fulfill(zbcndx, user);
            zbcndx.setDxdate(nowdate);
            zbcndx.setDxstate(EnumZbcndxState.Fulfilled.toValue());
        }
        service.batchSaveOrUpdate(list, user);
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void batchFulfill(List<String> ids, String zblx,SysUser sysUser) {
        for (String id : ids) {
            // This is a self-call, so every id joins this method's one transaction, and a failure
            // on any id rolls back all of them.
            this.fulfill(id,zblx, sysUser);
        }
    }

    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void deleteByXmid(String xmid){
        // Deletion is always rejected for this record type.
        throw new RuntimeException("不支持删除操作!!!!");
    }

    @Override
    public void lock(ZbtjZbcndxDTO xmxxDto) {
        LockUtil lockUtil = SpringContextUtil.getBean(LockUtil.class);
        Zbcndx xmxx = xmxxDto.getXmxx();
        // Key example: lshType "T", xmmc "N", xmbh "01" gives "T_N01".
        lockUtil.getLock(xmxx.getLshType()+"_"+xmxx.getXmmc()+xmxx.getXmbh());
    }
}
