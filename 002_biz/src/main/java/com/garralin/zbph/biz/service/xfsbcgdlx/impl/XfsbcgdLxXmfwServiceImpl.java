/*
 * Stores and reads one project's range rows, linked by xmid, through XfsbcgdLxXmfwRepository.
 * saveCover swaps a project's rows for new ones. findByPid and deleteByPid pass the project id
 * straight to the repository's xmid queries.
 */
package com.garralin.zbph.biz.service.xfsbcgdlx.impl;

import com.garralin.zbph.biz.dao.xfsbcgdlx.XfsbcgdLxXmfwRepository;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmfw;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXmfwService;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: XfsbcgdLxXmfwServiceImpl
 */
@Service
public class XfsbcgdLxXmfwServiceImpl implements XfsbcgdLxXmfwService {

    @Autowired
    private XfsbcgdLxXmfwRepository repository;

    /**
     * 通过ID获取位置
     *
     * @param pid
     * @return
     */
    @Override
    public List<XfsbcgdLxXmfw> findByPid(String pid) {
        return repository.findByXmid(pid);
    }

    /**
     * 保存
     *
     * @param list
     */
    @Override
    public void saveCover(List<XfsbcgdLxXmfw> list) {
        // An empty list returns at once and deletes nothing, so it cannot clear a project;
        // deleteByPid does that.
        if (list.isEmpty()) {
            return;
        }
        // Only the first element's xmid is used for the delete, so every element should carry the
        // same project id.
        repository.deleteByXmid(list.get(0).getXmid());
        list.stream().forEach(f -> {
            // Rows sent back with an id keep it after the delete, and only blank ids get a new
            // random UUID.
            if (StringUtils.isBlank(f.getId())) {
                f.setId(UUID.randomUUID().toString());
            }
        });
        repository.saveAll(list);
    }

    /**
     * 删除
     *
     * @param pid
     */
    @Override
    public void deleteByPid(String pid) {
        repository.deleteByXmid(pid);
    }

}
