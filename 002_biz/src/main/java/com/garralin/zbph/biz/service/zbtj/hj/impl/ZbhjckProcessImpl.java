/*
 * Listens for process task events on hj projects. Each event's process instance id finds the Zbhj,
 * and its hjlsh is released through ZbhjManageService with output true, so the stored GC records
 * become output and operate details. The check result is only logged and does not change what
 * happens.
 */
package com.garralin.zbph.biz.service.zbtj.hj.impl;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.zbtj.Zbhj;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.zbkhandler.ZbkSubtractionHandler;
import com.garralin.zbph.biz.service.zbtj.hj.ZbhjManageService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ZbhjckProcessImpl implements ProcessTaskListener {
    @Autowired
    private ZbkSubtractionHandler zbkSubtractionHandler;
    @Autowired
    private ZbhjServiceImpl zbhjService;
    @Autowired
    private ZbhjMxServiceImpl zbhjMxService;
    @Autowired
    private ZbhjManageService zbhjManageService;
    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {
        log.info("指标核减出库，审核结果" + processTaskEvent.getCheckResult().toDesc());
        String processid = processTaskEvent.getInstance().getId();
        // A project must exist for the instance, since hjlsh is read from the result directly.
        Zbhj zbhj = this.zbhjService.findByProcessId(processid);
        zbhjManageService.unlockZbk(zbhj.getHjlsh(),zbhj,true);
    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        processTaskEvent.forEach(f -> notify(f));
    }
}
