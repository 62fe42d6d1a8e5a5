package com.garralin.zbph.biz.service.zbjz.base;

import com.garralin.zbph.biz.domain.zbjz.BaseZbjzMx;
import com.garralin.zbph.biz.domain.zbjz.BaseZbjzXmxx;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;
import com.garralin.zbph.biz.dto.zbjz.BaseZbjzDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.biz.service.base.AbstractXmxxService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * 直接入库项目管理服务接口。
 *
 * @param <DTO> DTO 类型
 * @param <X>   项目实体类型
 * @param <MX>  明细实体类型
 * @param <S>   Service 类型
 * @note direct-input manage service interface
 */
public interface AbstractZbjzManageService<DTO extends BaseZbjzDTO<X, MX>, X extends BaseZbjzXmxx, MX extends BaseZbjzMx, S extends AbstractXmxxService<X>>
        extends AbstractXmxxManagerService<DTO, X, S> {

    /** 执行单次入库。
     * @note execute direct-input. */
    public String doInput(String id, double zbgm, double stgm, double lscn,
                          SysUser user);

    /** 执行带业务自定义逻辑的入库。
     * @param id 项目主键。
     * @param zbgm 入库指标规模。
     * @param stgm 入库水田规模。
     * @param lscn 入库粮食产能。
     * @param user 当前用户。
     * @param beforeConsumer 入库前自定义逻辑。
     * @param afterConsumer 入库后自定义逻辑。
     * @param operateDetailCustomizer 操作明细自定义逻辑。
     * @return 入库流水号。
     * @note do input with customized hooks. */
    String doInput(String id, double zbgm, double stgm, double lscn, SysUser user,
                   Consumer<X> beforeConsumer, BiConsumer<X, String> afterConsumer,
                   BiConsumer<X, List<ZBKOperateDetail>> operateDetailCustomizer);

    /** 全量入库（按剩余可入库量）。
     * @note input all remaining capacity. */
    public String doInputAll(String id, SysUser user);

    /** 全量入库（带自定义逻辑）。
     * @note input all remaining capacity with customized hooks. */
    String doInputAll(String id, SysUser user,
                      Consumer<X> beforeConsumer, BiConsumer<X, String> afterConsumer,
                      BiConsumer<X, List<ZBKOperateDetail>> operateDetailCustomizer);
}
