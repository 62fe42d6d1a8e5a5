/*
 * Fans a list of process task events out to the single-event notify, one at a time in list order;
 * a null list does nothing.
 */
package com.garralin.zbph.biz.service.base.impl.processtasklistener;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;

import java.util.List;

public abstract class AbstractProcessTaskListener implements ProcessTaskListener {

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        if( null != processTaskEvent ){
            processTaskEvent.forEach(f -> notify(f));
        }
    }
}
