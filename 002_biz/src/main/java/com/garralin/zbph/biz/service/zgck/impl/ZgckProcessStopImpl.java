/*
 * When a process task event arrives, finds the ZgckXmxx record tied to the event's process
 * instance id and passes its CkLsh to ZBKManagerService.unLock2Output with false. The list
 * overload sends each event through the single-event method, in list order.
 */
package com.garralin.zbph.biz.service.zgck.impl;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZgckProcessStopImpl implements ProcessTaskListener {

    @Autowired
    private ZBKManagerService zbkManagerService;

    @Autowired
    private ZgckXmxxService zgckXmxxService;

    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {
        ZgckXmxx fnZygdXmxx = zgckXmxxService.findByProcessId(processTaskEvent.getInstance().getId());
        zbkManagerService.unLock2Output(fnZygdXmxx.getCkLsh(), false);
    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        // Events are handled one at a time, so an exception on one event stops the rest of the
        // list.
        processTaskEvent.forEach(f -> {
            notify(f);
        });
    }
}
