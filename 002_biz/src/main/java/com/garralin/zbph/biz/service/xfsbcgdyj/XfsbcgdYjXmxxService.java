package com.garralin.zbph.biz.service.xfsbcgdyj;

import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmxx;

import org.springframework.data.domain.Page;

/**
 * @Description: XfsbcgdYjXmxx 接口类
 **/
public interface XfsbcgdYjXmxxService {


    /**
     * Returns the stored record's id, which the manage service writes into each child row as xmid.
     */
    String saveOrupdate(XfsbcgdYjXmxx xmxx);

    /**
     * Used after verification to write status and ruleStatus back to the record.
     */
    void update(XfsbcgdYjXmxx xmxx);

    /**
     * 通过id获取预检记录
     *
     * @param id
     * @return
     */
    XfsbcgdYjXmxx findById(String id);

    /**
     * 通过名称获取预检记录
     *
     * @param name
     * @return
     */
    XfsbcgdYjXmxx findByName(String name);

    /**
     * 删除
     *
     * @param id
     */
    void deleteById(String id);

    /**
     * 项目分页查询
     *
     * @param name
     * @param status
     * @return
     */
    Page<XfsbcgdYjXmxx> queryPage(String id, String name, Integer status, Integer ruleStatus, String xzqdm, Integer page, Integer size);

    /**
     * 查询数量
     *
     * @param xzqdm
     * @return
     */
    Long queryTotal(String xzqdm);
}
