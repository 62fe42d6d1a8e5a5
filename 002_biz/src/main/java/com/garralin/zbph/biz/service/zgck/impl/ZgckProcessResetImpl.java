/*
 * Process listener that resets the project bound to a process instance. It reloads the full DTO,
 * sets its detail list to null, clears ckLsh and the confirmation number, then saves through the
 * manager's normal save path with the event's user.
 */
package com.garralin.zbph.biz.service.zgck.impl;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.dto.zgck.ZgckDTO;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.zgck.ZgckManagerService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZgckProcessResetImpl    implements ProcessTaskListener {

    @Autowired
    private ZgckXmxxService zgckXmxxService;
    @Autowired
    private ZgckManagerService zgckManagerService;

    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {
        ZgckXmxx zgckXmxx = zgckXmxxService.findByProcessId(processTaskEvent.getInstance().getId());
        ZgckDTO zgckDTO = zgckManagerService.detailByXmid(zgckXmxx.getXmid());
        zgckDTO.setBcgdDetails(null);
        zgckDTO.getXmxx().setCkLsh("");
        zgckDTO.getXmxx().setBcgdxxqrdh("");
        zgckManagerService.saveOrUpdate(zgckDTO, processTaskEvent.getSysUser());
    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        // Each event is reset and saved on its own, one save per event.
        processTaskEvent.forEach(f -> {
            notify(f);
        });
    }
}
