/*
 * Stores two kinds of remote responses as entities: saveHistoryDetails writes into the HiszbSync
 * repository and saveCarryoverIndex into the JzzbSync repository. Each saves only when the
 * response's "code" is 10000 and it has a non-null "data" array; otherwise it writes nothing and
 * raises nothing.
 */
package com.garralin.zbph.biz.service.zbsync.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.dao.zbsync.HiszbSyncRepository;
import com.garralin.zbph.biz.dao.zbsync.JzzbSyncRepository;
import com.garralin.zbph.biz.domain.zbsync.HiszbSync;
import com.garralin.zbph.biz.domain.zbsync.JzzbSync;
import com.garralin.zbph.biz.service.zbsync.ZbrkService;

import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ZbrkServiceImpl implements ZbrkService {

    @Autowired
    private HiszbSyncRepository hiszbSyncRepository;

    @Autowired
    private JzzbSyncRepository jzzbSyncRepository;

    /**
     * result itself must be non-null; a missing or different code is compared null-safely and
     * simply skips saving.
     */
    @Override
    public void saveHistoryDetails(JSONObject result) {

        if (Objects.equals(result.getInteger("code"), 10000)){
            JSONArray data = result.getJSONArray("data");
            if (Objects.nonNull(data)) {
                // The array is serialised back to JSON text and parsed as HiszbSync elements, so
                // fields bind by JSON name; an empty array leads to saveAll on an empty list.
                List<HiszbSync> hiszbSyncList = JSONArray.parseArray(data.toJSONString(), HiszbSync.class);
                hiszbSyncRepository.saveAll(hiszbSyncList);
            }
        }

    }

    @Override
    public void saveCarryoverIndex(JSONObject result) {

        // Same success test as saveHistoryDetails, with carryover records as the target.
        if (Objects.equals(result.getInteger("code"), 10000)){
            JSONArray data = result.getJSONArray("data");
            if (Objects.nonNull(data)) {
                // Each "data" element becomes one JzzbSync entity, and all are saved in one
                // saveAll call.
                List<JzzbSync> jzzbSyncs = JSONArray.parseArray(data.toJSONString(), JzzbSync.class);
                jzzbSyncRepository.saveAll(jzzbSyncs);
            }
        }

    }
}
