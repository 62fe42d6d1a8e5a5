/*
 * Listens for process task events and builds a verification task for the matching ZbkTbrkDetail on
 * a background thread. It loads the detail by process instance id and keys both the task and its
 * single block by the detail's xmid. It sends the shape as WKT and the remaining fields as
 * attributes, then calls createTask with the configured service name and area-calculation type.
 * The verify task names ZbkTbrkVerifyTaskFinishedImpl as its custom class. The list variant does
 * the same work for each event inside one async task.
 */
package com.garralin.zbph.biz.service.xfstbrk.impl;

import cn.hutool.core.thread.ThreadUtil;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetail;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.service.base.DataVerifyTaskService;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkDetailService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class ZbkTbrkVerifyTaskCreateImpl implements ProcessTaskListener {

    /**
     * Service name passed to createTask; it defaults to GDZBPH_YJ.
     */
    @Value("${project.fxfw.service.hfgdtbyj:GDZBPH_YJ}")
    private String yxService;

    private String taskType = "HFGDTBYJ";

    /**
     * Sent as "areaType" in the parameter map; it defaults to TerranArea.
     */
    @Value("${project.fxfw.areaCalculation.hfgdtbyj:TerranArea}")
    private String hfgdtbyjAreaCalculation;

    @Autowired
    private ZbkTbrkDetailService zbkTbrkDetailService;

    @Autowired
    private DataVerifyTaskService dataVerifyTaskService;

    @Autowired
    private ThreadPoolTaskExecutor executor;

    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {

        // Runs off the caller's thread, so a failure here, such as a null detail, does not reach
        // the caller of notify.
        ThreadUtil.execute(()->{
            ZbkTbrkDetail zbkTbrkDetail = zbkTbrkDetailService.findByProcessId(processTaskEvent.getInstance().getId());
            VerifyTask verifyTask = new VerifyTask();
            verifyTask.setPid(zbkTbrkDetail.getXmid());
            verifyTask.setType(taskType);
            //定义一个实现了VerifyTaskManageService，用于处理后处理。
            verifyTask.setCustomClass(ZbkTbrkVerifyTaskFinishedImpl.class.getName());

            TaskBlockDTO taskBlockInfoDTO =  new TaskBlockDTO();
            taskBlockInfoDTO.setDk_id(zbkTbrkDetail.getXmid());
            taskBlockInfoDTO.setWkt(zbkTbrkDetail.getShape().toText());
            // The geometry is taken into wkt first; removing it from the detail map keeps it out
            // of the attributes.
            zbkTbrkDetail.remove("shape");
            zbkTbrkDetail.remove("wkt");
            taskBlockInfoDTO.setAttributes(zbkTbrkDetail);

            HashMap<String,Object> map = new HashMap<>();
            map.put("areaType",hfgdtbyjAreaCalculation);
            // One block per call; the first argument is passed as null.
            dataVerifyTaskService.createTask(null,Arrays.asList(taskBlockInfoDTO),
                    map, yxService,verifyTask);

        });
    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvents) {
        // Events are handled in order inside one async task, and an exception on one stops the
        // events after it.
        ThreadUtil.execAsync(()->{
            for (ProcessTaskEvent processTaskEvent:processTaskEvents){
                ZbkTbrkDetail zbkTbrkDetail = zbkTbrkDetailService.findByProcessId(processTaskEvent.getInstance().getId());
                VerifyTask verifyTask = new VerifyTask();
                verifyTask.setPid(zbkTbrkDetail.getXmid());
                verifyTask.setType(taskType);
                //定义一个实现了VerifyTaskManageService，用于处理后处理。
                verifyTask.setCustomClass(ZbkTbrkVerifyTaskFinishedImpl.class.getName());

                TaskBlockDTO taskBlockInfoDTO =  new TaskBlockDTO();
                taskBlockInfoDTO.setDk_id(zbkTbrkDetail.getXmid());
                taskBlockInfoDTO.setWkt(zbkTbrkDetail.getShape().toText());
                zbkTbrkDetail.remove("shape");
                zbkTbrkDetail.remove("wkt");
                taskBlockInfoDTO.setAttributes(zbkTbrkDetail);

                HashMap<String,Object> map = new HashMap<>();
                map.put("areaType",hfgdtbyjAreaCalculation);
                dataVerifyTaskService.createTask(null,Arrays.asList(taskBlockInfoDTO),
                        map, yxService,verifyTask);
            }
        });
    }
}
