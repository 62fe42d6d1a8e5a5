package com.garralin.zbph.biz.service.xfsbcgdyj;

import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmxx;
import com.garralin.zbph.biz.dto.xfsbcgdyj.XfsbcgdyjDTO;
import com.garralin.zbph.sys.domain.SysUser;

import org.springframework.data.domain.Page;

/**
 * @Description: 储备地预检管理
 */
public interface XfsbcgdYjManageService {


    /**
     * 保存预检数据
     *
     * @param yjdto
     * @return
     */
    String saveOrUpdata(XfsbcgdyjDTO yjdto, SysUser sysUser);

    /**
     * 删除预检数据
     *
     * @param id
     */
    void deleteById(String id);

    /**
     * 预检信息详情
     *
     * @param id
     * @return
     */
    XfsbcgdyjDTO detailById(String id);

    /**
     * 预检记录分页查询
     *
     * @param name
     * @param status
     * @return
     */
    Page<XfsbcgdYjXmxx> queryPage(String id, String name, Integer status, Integer ruleStatus, String xzqdm, Integer page, Integer size);

    /**
     * 数据质检
     *
     * @param ids
     */
    void dataVerify(String ids);

    /**
     * 查询数量
     *
     * @param xzqdm
     * @return
     */
    Long queryTotal(String xzqdm);
}
