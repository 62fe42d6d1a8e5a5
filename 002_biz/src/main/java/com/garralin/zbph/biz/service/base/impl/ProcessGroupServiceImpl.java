/*
 * Manages process groups in their repository and reports whether any process models still refer to
 * a group's code. save fills in missing keys before persisting: a random UUID when the id is null
 * or empty, and an order one past the current maximum when order is null. Lookups return null when
 * nothing matches, and findAll returns groups sorted by order ascending.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.dao.base.ProcessGroupRepository;
import com.garralin.zbph.biz.dao.base.ProcessModelRepository;
import com.garralin.zbph.biz.domain.base.ProcessGroup;
import com.garralin.zbph.biz.service.base.ProcessGroupService;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProcessGroupServiceImpl implements ProcessGroupService {

    @Autowired
    private ProcessGroupRepository processGroupRepository;

    @Autowired
    private ProcessModelRepository processModelRepository;

    @Override
    public List<ProcessGroup> findAll() {
        return processGroupRepository.findAllByOrderByOrderAsc();
    }

    @Override
    public ProcessGroup findById(String id) {
        return processGroupRepository.findById(id).orElse(null);
    }

    @Override
    public ProcessGroup findByCode(String code) {
        return processGroupRepository.findByCode(code);
    }

    @Override
    @Transactional
    public ProcessGroup save(ProcessGroup group) {
        if (group.getId() == null || group.getId().isEmpty()) {
            group.setId(UUID.randomUUID().toString());
        }
        
        // Groups with a null order count as 0. For example, existing orders 1, 3 and null give 4,
        // and an empty table gives 1. The read and the save happen within a single transaction.
        if (group.getOrder() == null) {
            // 如果没有设置顺序，默认为最大顺序+1
            List<ProcessGroup> all = processGroupRepository.findAll();
            int maxOrder = all.stream()
                    .mapToInt(g -> g.getOrder() != null ? g.getOrder() : 0)
                    .max()
                    .orElse(0);
            group.setOrder(maxOrder + 1);
        }
        
        return processGroupRepository.save(group);
    }

    @Override
    @Transactional
    public void deleteById(String id) {
        processGroupRepository.deleteById(id);
    }

    @Override
    public boolean hasRelatedModels(String code) {
        // Counts models by group code, so pass the group's code rather than its id.
        return processModelRepository.countByGroup(code) > 0;
    }
}
