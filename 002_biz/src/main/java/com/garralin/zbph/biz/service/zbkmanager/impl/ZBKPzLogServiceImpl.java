/*
 * Saves log rows, filling in a random UUID id and the current time when the caller left either
 * null; a value the caller preset is kept as it is.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import com.garralin.zbph.biz.dao.zbkmanager.ZBKPzLogRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKPzLog;
import com.garralin.zbph.biz.service.zbkmanager.ZBKPzLogService;

import java.util.Date;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZBKPzLogServiceImpl implements ZBKPzLogService {
    @Autowired
    private ZBKPzLogRepository repository;

    @Override
    public void saveInfo(ZBKPzLog log) {
        if (log.getId() == null) {
            log.setId(UUID.randomUUID().toString());
        }
        // An update time already set is not refreshed on a later save.
        if (log.getUpdateTime() == null) {
            log.setUpdateTime(new Date());
        }
        repository.save(log);
    }
}
