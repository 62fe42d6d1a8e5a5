package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.ProcessGroup;

import java.util.List;

/**
 * 流程组服务
 */
public interface ProcessGroupService {

    /**
     * 获取所有流程组
     */
    List<ProcessGroup> findAll();

    /**
     * 根据ID获取流程组
     * @param id
     */
    ProcessGroup findById(String id);

    /**
     * 根据编码获取流程组
     * @param groupCode
     */
    ProcessGroup findByCode(String groupCode);

    /**
     * 保存流程组
     * @param group
     */
    ProcessGroup save(ProcessGroup group);

    /**
     * 删除流程组
     * @param id
     */
    void deleteById(String id);

    /**
     * 判断流程组是否被模板引用
     * @param id
     */
    boolean hasRelatedModels(String id);
}
