/*
 * Process listener that makes sure the project bound to a process instance has a confirmation
 * number, then builds its confirmation sheet. A missing number is generated for the project's
 * xzqdm and written with updateByIds through a fresh ZgckXmxx holding only that field. createQrd
 * then runs with the event's user. The list form handles each event in turn.
 */
package com.garralin.zbph.biz.service.zgck.impl;

import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.zgck.ZgckManagerService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZgckProcessQrdImpl  implements ProcessTaskListener {

    @Autowired
    private ZgckManagerService zgckManagerService;
    @Autowired
    private ZgckXmxxService zgckXmxxService;

    @Autowired
    private BaseLshService lshService;

    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {
        ZgckXmxx xmxx = zgckXmxxService.findByProcessId(processTaskEvent.getInstance().getId());

        // The new number is written through updateByIds, not to the loaded xmxx, so xmxx still
        // holds the empty value when createQrd is called below.
        if(StringUtils.isEmpty(xmxx.getBcgdxxqrdh())){
            String qrd = lshService.generateLsh(xmxx.getXzqdm(), EnumLshType.BCGDXXQRD);
            ZgckXmxx zgckXmxx = new ZgckXmxx();
            zgckXmxx.setBcgdxxqrdh(qrd);
            zgckXmxxService.updateByIds(new ArrayList<String>(){{add(xmxx.getXmid());}},zgckXmxx);
        }
        // createQrd is skipped when the loaded project has an empty xmid.
        if(StringUtils.isNotEmpty(xmxx.getXmid())){
            zgckManagerService.createQrd(xmxx.getXmid(), processTaskEvent.getSysUser());
        }

    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        processTaskEvent.forEach(f -> {
            notify(f);
        });
    }
}
