/*
 * Generic contract linking a DTO type T built on entity E with entity service F: save or update a
 * DTO for a user returning a String, load and delete by an id, and lock a DTO.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.dto.base.XmxxDTO;
import com.garralin.zbph.sys.domain.SysUser;

public interface AbstractXmxxManagerService<T extends XmxxDTO<E>, E extends AbstractXmxx, F extends AbstractXmxxService<E>> {

    /**
     * 项目信息保存或修改
     * @return
     */
    String saveOrUpdate(T vo, SysUser user);

    /**
     * 项目信息详情
     * @param id
     * @return
     */
    T detailByXmid(String id);

    /**
     * 根据项目信息id删除对应的项目信息
     * @param id
     */
    void deleteByXmid(String id);

    /**
     * 锁定数据
     * @param vo
     */
    void lock(T vo);
}
