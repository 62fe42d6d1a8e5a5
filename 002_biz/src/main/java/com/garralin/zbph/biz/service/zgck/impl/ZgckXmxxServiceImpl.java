/*
 * Service for ZgckXmxx records stored in tb_zbph_zgck_xmxx, built on the shared process-record
 * base class. batchFinish marks records as finished in one transaction. verifyManage reads the
 * sub-task results for a verify task and records the first failure it finds.
 */
package com.garralin.zbph.biz.service.zgck.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.zgck.EnumHXState;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.service.base.VerifyTaskManageService;
import com.garralin.zbph.biz.service.base.impl.AbstractProcessXmxxServiceImpl;
import com.garralin.zbph.biz.service.zgck.ZgckXmxxService;
import com.garralin.zbph.biz.supoort.GeoserverUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ZgckXmxxServiceImpl extends AbstractProcessXmxxServiceImpl<ZgckXmxx> implements ZgckXmxxService, VerifyTaskManageService {

    @Autowired
    private GeoserverUtil geoserverUtil;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchFinish(String[] xmids) {
        List<ZgckXmxx> xmxxs = this.findByIds(Arrays.stream(xmids).collect(Collectors.toList()));
        for (ZgckXmxx xmxx : xmxxs) {
            // Each record gets its own new random UUID as HxBs, even when the batch has many
            // records.
            xmxx.setHxBs(UUID.randomUUID().toString());
            xmxx.setHxState(EnumHXState.HX);
            // DateUtil.now() gives the current time as a formatted string, so HxDate is stored as
            // text.
            xmxx.setHxDate(DateUtil.now());
        }
        // All changed records are saved in one call after the loop.
        this.batchSaveOrUpdate(xmxxs, null);
    }

    @Override
    public String getTableName() {
        return "tb_zbph_zgck_xmxx";
    }

    @Override
    public void verifyManage(VerifyTask verifyTask) {
        JSONArray array = geoserverUtil.httpFindSubTask(verifyTask.getTaskId());
        for (Object o : array) {
            JSONObject obj = (JSONObject) o;
            Integer status = obj.getInteger("status");
            // Only the first sub-task with status 500 is recorded, because of the break. If no
            // sub-task fails, verifyTask is left unchanged.
            if (status == 500) {
                verifyTask.setStatus(500);
                verifyTask.setMessage("分析项【"+obj.getString("serviceName") + "】分析失败，"+obj.getString("msg"));
                break;
            }
        }
    }
}
