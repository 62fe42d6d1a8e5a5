/*
 * Describes one task listener configured on a workflow step and dispatches events to it. Each
 * invoke loads the named class, applies the optional check-result filter, and copies invokeParams
 * onto the events. It then fetches the Spring bean of that class and calls notify. Any failure,
 * from a missing class to a listener error, comes back wrapped in a RuntimeException.
 */
package com.garralin.zbph.biz.domain.base;

import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.support.JsonObjectToStringDeserializer;
import com.garralin.zbph.sys.support.SpringContextUtil;

import lombok.Data;

import java.util.List;

@Data
public class TaskListenerDetail {

    //类名
    private String className;

    //调用执行类型
    private String invokeType;
    //调用检查结果
    private String invokeCheckResult;
    //额外参数，自由 填写内容
    @JsonDeserialize(using = JsonObjectToStringDeserializer.class)
    private String invokeParams;

    /**
     * Nulls.SKIP keeps the default true when the JSON gives enable as null, so only an explicit
     * false turns the listener off.
     */
    @JsonSetter(nulls = Nulls.SKIP)
    private boolean enable = true;

    public void invoke(ProcessTaskEvent processTaskEvent) {
        if (!enable)
            return;
        try {
            // The class is loaded before the filter runs, so a bad className fails even for events
            // that would be skipped.
            Class<?> aClass = Class.forName(this.className);
            // Parameters are set on the event before the filter, so a skipped event still carries
            // them.
            processTaskEvent.setInvokeParams(this.invokeParams);

            //如果配置了检查配置，且流转不同，则不调用该事件
            if(StrUtil.isNotBlank(invokeCheckResult))
                if(!this.invokeCheckResult.equals(processTaskEvent.getCheckResult().toDesc()))
                    return;

            ProcessTaskListener processTaskListener = (ProcessTaskListener) SpringContextUtil.getBean(aClass);
            processTaskListener.notify(processTaskEvent);
        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage(), exception);
        }


    }

    public void invoke(List<ProcessTaskEvent> processTaskEvents) {
        if (!enable)
            return;
        try {
            // Only the first event's check result decides for the whole batch. With a filter
            // configured, an empty list fails at get(0) and surfaces as a RuntimeException.
            Class<?> aClass = Class.forName(this.className);
            //如果配置了检查配置，且流转不同，则不调用该事件
            if(StrUtil.isNotBlank(invokeCheckResult))
                if(!this.invokeCheckResult.equals(processTaskEvents.get(0).getCheckResult().toDesc()))
                    return;


            // Here parameters are copied only after the filter passes.
            processTaskEvents.stream().forEach(f -> f.setInvokeParams(this.invokeParams));
            ProcessTaskListener processTaskListener = (ProcessTaskListener) SpringContextUtil.getBean(aClass);
            processTaskListener.notify(processTaskEvents);
        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage(), exception);
        }
    }
}
