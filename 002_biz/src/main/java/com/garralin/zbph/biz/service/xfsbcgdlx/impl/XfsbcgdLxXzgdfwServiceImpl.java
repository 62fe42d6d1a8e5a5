/*
 * Stores and reads one project's range rows, linked by xmid, through XfsbcgdLxXzgdfwRepository.
 * saveCover deletes a project's rows and saves the new list. findByPid and deleteByPid pass the
 * project id to the repository's xmid queries. XfsbcgdLxXmxxServiceImpl reads these rows to find
 * the files it removes.
 */
package com.garralin.zbph.biz.service.xfsbcgdlx.impl;

import com.garralin.zbph.biz.dao.xfsbcgdlx.XfsbcgdLxXzgdfwRepository;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXzgdfw;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXzgdfwService;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: XfsbcgdLxXzgdfwServiceImpl
 */
@Service
public class XfsbcgdLxXzgdfwServiceImpl implements XfsbcgdLxXzgdfwService {

    @Autowired
    private XfsbcgdLxXzgdfwRepository repository;

    /**
     * 通过id获取范围信息
     *
     * @param pid
     * @return
     */
    @Override
    public List<XfsbcgdLxXzgdfw> findByPid(String pid) {
        return repository.findByXmid(pid);
    }

    /**
     * 保存范围信息
     *
     * @param list
     */
    @Override
    public void saveCover(List<XfsbcgdLxXzgdfw> list) {
        // An empty list changes nothing. Otherwise the rows of the first element's xmid are
        // replaced, so all elements should share that project id.
        if (!list.isEmpty()) {
            repository.deleteByXmid(list.get(0).getXmid());
            list.stream().forEach(f -> {
                // Only blank ids get a fresh UUID, so rows sent back with their old id keep it
                // across the delete and save.
                if (StringUtils.isBlank(f.getId())) {
                    f.setId(UUID.randomUUID().toString());
                }
            });
            repository.saveAll(list);
        }
    }

    /**
     * 删除范围信息
     *
     * @param pid
     */
    @Override
    public void deleteByPid(String pid) {
        repository.deleteByXmid(pid);
    }

}
