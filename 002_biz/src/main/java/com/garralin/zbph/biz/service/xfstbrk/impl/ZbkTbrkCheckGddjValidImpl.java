/*
 * Checks a batch of process-task events before they proceed: every linked ZbkTbrkDetail must have
 * a positive gddj no greater than the JSYDZYGDDB limit configured for its xzqdm. It loads the
 * records by process id with only three columns and groups them by xzqdm. For each group it finds
 * the matching config entry, then tests the group's records in order. The first missing config or
 * bad value throws a RuntimeException, which stops the caller's notification. The single-event
 * notify does nothing.
 */
package com.garralin.zbph.biz.service.xfstbrk.impl;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKPzType;
import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKConfigDetail;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKConfigDetailService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZbkTbrkCheckGddjValidImpl implements ProcessTaskListener {
    @Autowired
    private ZbkTbrkDetailService zbkTbrkDetailService;
    @Autowired
    private ZBKConfigDetailService zbkConfigDetailService;


    @Override
    public void notify(ProcessTaskEvent processTaskEvent) {
    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        List<String> fields = new ArrayList<>();
        ZbkTbrkDetail detail = new ZbkTbrkDetail();

        // gddj and bsm are read in the checks and error messages below; the xzqdm column is needed
        // for the grouping.
        fields.add("gddj");
        fields.add("bsm");
        fields.add(detail.getXzqdmFieldName());

        List<ZbkTbrkDetail> tbrkDetails = zbkTbrkDetailService.findByProcessIds(processTaskEvent.stream().map(f -> f.getInstance().getId()).collect(Collectors.toList()), fields);
        // Collectors.groupingBy throws NullPointerException if any loaded record has a null xzqdm.
        Map<String, List<ZbkTbrkDetail>> groupTbrkDetails = tbrkDetails.stream().collect(Collectors.groupingBy(AbstractXmxx::getXzqdm));
        for (Map.Entry<String, List<ZbkTbrkDetail>> groupTbrkDetail : groupTbrkDetails.entrySet()) {
            //入库质量等级
            ZBKConfigDetail configDetail = zbkConfigDetailService.findByXzqdm(groupTbrkDetail.getKey()).stream().filter(f -> f.getType().equals(EnumZBKPzType.JSYDZYGDDB.toValue())).findFirst().orElse(null);
            // A region with no JSYDZYGDDB entry fails the whole batch, even if its records would
            // pass.
            if(configDetail==null){
                throw new RuntimeException(String.format("【%s】的未配置入库质量等级下限",groupTbrkDetail.getKey()));
            }
            for (ZbkTbrkDetail tbrkDetail : groupTbrkDetail.getValue()) {
                if(tbrkDetail.getGddj()<=0){
                    throw new RuntimeException(String.format("标识码为【%s】的耕地质量等级为空",tbrkDetail.getBsm(),tbrkDetail.getGddj(),configDetail.getValue()));
                }
                // The comparison is strict: with a configured value of 6, gddj 6 passes and gddj 7
                // throws.
                if (tbrkDetail.getGddj() > configDetail.getValue()) {
                    throw new RuntimeException(String.format("标识码为【%s】的耕地质量等级为【%s】大于入库质量等级下限【%s】", tbrkDetail.getBsm(),tbrkDetail.getGddj(),configDetail.getValue()));
                }
            }
        }
    }
}
