/*
 * Fits check records into the shared BaseXmglxxService contract; BaseCheckService keys these
 * records by process id instead of xmid. Lookup and delete require the project object to be a
 * BaseProcessXmxx and use its getProcessId. Save hands the list over unchanged. No method uses the
 * segment argument.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.base.BaseProcessXmxx;
import com.garralin.zbph.biz.service.base.BaseCheckService;
import com.garralin.zbph.biz.service.base.BaseXmglxxService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class XmglCheckService implements BaseXmglxxService {
    @Autowired
    private BaseCheckService baseCheckService;

    @Override
    public void deleteByXmxx(AbstractXmxx baseXmxx, String segment) {
        // Null and wrong-type objects fail with RuntimeException before any delete is issued. The
        // message suffixes (2 here, 1 in findByXmxx) show which method failed.
        if (baseXmxx==null){
            throw new RuntimeException("项目信息为空，请核查2");
        }else if(!(baseXmxx instanceof BaseProcessXmxx)){
            throw new RuntimeException("非BaseProcessXmxx类型,不支持该操作");
        }
        BaseProcessXmxx baseProcessXmxx=(BaseProcessXmxx) baseXmxx;
        baseCheckService.deleteByProcessId(baseProcessXmxx.getProcessId());
    }

    @Override
    public void batchInsertOrUpdate(SysUser opUser, AbstractXmxx baseXmxx, List xmglxxs, String segment) {
        // A null list is skipped without error. opUser and baseXmxx are not passed to the save.
        if(xmglxxs!=null){
            baseCheckService.batchSaveOrUpdate(xmglxxs);
        }
    }

    @Override
    public List findByXmxx(AbstractXmxx baseXmxx, String segment) {
        if (baseXmxx==null){
            throw new RuntimeException("项目信息为空，请核查1");
        }else if(!(baseXmxx instanceof BaseProcessXmxx)){
            throw new RuntimeException("非BaseProcessXmxx类型,不支持该操作");
        }
        BaseProcessXmxx baseProcessXmxx=(BaseProcessXmxx) baseXmxx;
        return baseCheckService.findByProcessId(baseProcessXmxx.getProcessId());
    }
}
