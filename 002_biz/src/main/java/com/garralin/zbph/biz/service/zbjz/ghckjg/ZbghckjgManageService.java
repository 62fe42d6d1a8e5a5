package com.garralin.zbph.biz.service.zbjz.ghckjg;

import com.garralin.zbph.biz.domain.zbjz.Zbghckjg;
import com.garralin.zbph.biz.domain.zbjz.ZbghckjgMx;
import com.garralin.zbph.biz.dto.zbjz.ZbghckjgDTO;
import com.garralin.zbph.biz.service.zbjz.base.AbstractZbjzManageService;
import com.garralin.zbph.sys.domain.SysUser;

/**
 * 项目管理服务接口
 */
public interface ZbghckjgManageService extends AbstractZbjzManageService<ZbghckjgDTO, Zbghckjg, ZbghckjgMx, ZbghckjgService> {

    /**
     * 审核项目
     * @param id 项目ID（lsh）
     * @param shzt 审核状态
     * @param shyj 审核意见
     * @param user 当前用户
     */
    void audit(String id, String shzt, String shyj, SysUser user);

    /**
     * 解挂
     *
     * @param id
     * @param user
     */
    void unhook(String id, SysUser user);
}
