/*
 * Process listener that finds the project bound to a process instance and finishes it through
 * finishByXmid as a one-element array. The list form repeats this per event, making one call each
 * rather than one batched array.
 */
package com.garralin.zbph.biz.service.zgck.impl;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.zgck.ZgckManagerService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZgckProcessFinishedImpl implements ProcessTaskListener {

    @Autowired
    private ZgckManagerService zgckManagerService;

    @Autowired
    private ZgckXmxxService zgckXmxxService;
    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {
        ZgckXmxx fnZygdXmxx = zgckXmxxService.findByProcessId(processTaskEvent.getInstance().getId());
        // The event's user is not passed on, since finishByXmid takes only ids.
        zgckManagerService.finishByXmid(new String[]{fnZygdXmxx.getXmid()});
    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        processTaskEvent.forEach(f -> {
            notify(f);
        });
    }
}
