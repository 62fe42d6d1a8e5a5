/*
 * Process listener that clears the confirmation number of the project bound to a process instance
 * and saves it with the event's user; the list form handles each event in turn.
 */
package com.garralin.zbph.biz.service.zgck.impl;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZgckProcessDeleteQrdImpl  implements ProcessTaskListener {

    @Autowired
    private ZgckXmxxService zgckXmxxService;
    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {
        // If no project is found for the instance id, the next line throws NullPointerException.
        ZgckXmxx xmxx = zgckXmxxService.findByProcessId(processTaskEvent.getInstance().getId());
        xmxx.setBcgdxxqrdh("");
        zgckXmxxService.saveOrUpdate(xmxx,processTaskEvent.getSysUser());
    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        processTaskEvent.forEach(f -> {
            notify(f);
        });
    }
}
