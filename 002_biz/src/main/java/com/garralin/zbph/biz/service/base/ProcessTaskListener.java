/*
 * Callback notified with process task events, either one ProcessTaskEvent at a time or a whole
 * list in one call.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;

import java.util.List;

public interface ProcessTaskListener {

    /**
     * 单项目流程任务触发
     * @param taskEvent
     */
    void notify(ProcessTaskEvent taskEvent);

    /**
     * 多项目流程任务触发
     * @param list
     */
    void notify(List<ProcessTaskEvent> list);
}
