/*
 * Keeps the rows that belong to one xmid: reads them, replaces them as a whole set, or deletes
 * them.
 */
package com.garralin.zbph.biz.service.xfsbcgdys.impl;

import com.garralin.zbph.biz.dao.xfsbcgdys.XfsbcgdYsXmfwRepository;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmfw;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXmfwService;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class XfsbcgdYsXmfwServiceImpl implements XfsbcgdYsXmfwService {
    @Autowired
    private XfsbcgdYsXmfwRepository repository;

    @Override
    public List<XfsbcgdYsXmfw> findByPid(String xmid) {
        return repository.findByXmid(xmid);
    }

    @Override
    public void saveCover(List<XfsbcgdYsXmfw> list) {
        // An empty list returns without deleting anything, so clearing a project's rows needs
        // deleteByPid.
        if (list.isEmpty()){
            return;
        }
        //删除
        repository.deleteByXmid(list.get(0).getXmid());
        list.stream().forEach(f -> {
            // Blank ids get a fresh UUID, and rows that already have an id keep it.
            if (StringUtils.isBlank(f.getId())){
                f.setId(UUID.randomUUID().toString());
            }
        });
        repository.saveAll(list);
    }

    @Override
    public void deleteByPid(String appid) {
        repository.deleteByXmid(appid);
    }
}
