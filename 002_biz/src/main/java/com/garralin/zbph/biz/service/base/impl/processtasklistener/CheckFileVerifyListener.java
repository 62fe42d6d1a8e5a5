/*
 * Rejects a process task event whose check file name or check file path is blank by throwing a
 * RuntimeException, which also stops a list notification at that event.
 */
package com.garralin.zbph.biz.service.base.impl.processtasklistener;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;

import org.springframework.stereotype.Service;

@Service
public class CheckFileVerifyListener extends AbstractProcessTaskListener{


    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {
        //校验审核附件是否上传
        if(StrUtil.isBlank(processTaskEvent.getCheckFileName())
                || StrUtil.isBlank(processTaskEvent.getCheckFilePath())){
            throw new RuntimeException("请上传审核附件");
        }
    }
}
