/*
 * Locks indicator quantities for a trade and later releases part of them, on behalf of a user.
 * lockIndicators turns the request into output parameters through the param factory and converts
 * them into output DTOs. It stamps each DTO with the trade-lock operation type and the user's
 * region and identity, then passes the list to ZBKManagerService.lock and returns the serial
 * number that call produces. unlockIndicators checks the region code and indicator type, and
 * treats missing quantities as zero. It then asks ZBKUnlockUtil.partialUnlock for records of that
 * same trade-lock type and writes them back through unLock2Output. Both public methods run in one
 * transaction that rolls back on any Exception.
 */
package com.garralin.zbph.biz.service.zbkhandler.impl;

import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.dto.zbjy.ZbjyIndicatorParam;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkhandler.ZbkTradeHandler;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputParamFactory;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKOutputUtil;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKUnlockUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description 指标库 交易
 */
@Service
public class ZbkTradeHandlerImpl implements ZbkTradeHandler {

    /**
     * Does the persistent lock, and writes the records released by a partial unlock back to
     * storage.
     */
    @Autowired
    private ZBKManagerService zbkManagerService;

    /**
     * Turns request fields into lists of output parameters that ZBKOutputUtil converts into DTOs.
     */
    @Autowired
    private ZBKOutputParamFactory paramFactory;

    /**
     * 锁定指标
     *
     * @param param   指标参数
     * @param sysUser 当前用户
     * @return 锁定流水号
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String lockIndicators(ZbjyIndicatorParam param, SysUser sysUser) {
        // 构建锁定参数
        List<ZBKOutputDTO> outputDTOs = this.buildOutputDTOsFromParam(param, sysUser);
        // 预锁定
        String lockLsh = zbkManagerService.lock(outputDTOs);
        // The serial number comes from the manager service, so callers refer to this lock by it.
        return lockLsh;
    }

    /**
     * 解锁指定指标
     *
     * @param param   指标参数
     * @param sysUser 当前用户
     * @return 解锁结果信息
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String unlockIndicators(ZbjyIndicatorParam param, SysUser sysUser) {
        // 验证必要参数
        if (param == null || param.getXzqdm() == null || param.getZblx() == null) {
            // Region code and type pick which locked records partialUnlock searches, so without
            // them nothing can be matched.
            throw new IllegalArgumentException("行政区代码和指标类型不能为空");
        }

        // 获取解锁参数
        double zbgm = param.getZbgm() != null ? param.getZbgm() : 0;
        // A null quantity counts as zero, so the caller may give any subset of the three; for
        // example zbgm 2.5 with the other two null releases 2.5 of farmland only.
        double stgm = param.getStgm() != null ? param.getStgm() : 0;
        double lscn = param.getLscn() != null ? param.getLscn() : 0;

        // 如果都未指定数量，则不进行解锁操作
        if (zbgm < 0.0001 && stgm < 0.0001 && lscn < 0.0001) {
            // Values under 0.0001, negatives included, count as none, so zbgm 0.00005 ends here
            // and nothing changes. The message shows the region name, or the region code when the
            // name is null.
            return String.format("未指定解锁规模,不执行解锁操作。行政区: %s, 指标类型: %s",
                param.getXzqmc() != null? param.getXzqmc() : param.getXzqdm(),
                param.getZblx());
        }

        // 执行部分解锁操作
        List<ZBKOutputDetailGC> unlockedRecords = ZBKUnlockUtil.partialUnlock(
            param.getXzqdm(),
            param.getZblx(),
            EnumZBKOutputType.ZBJYSD.toValue(),
            zbgm, stgm, lscn);

        // 更新数据库记录
        zbkManagerService.unLock2Output(unlockedRecords, false);

        // 构造返回信息
        return String.format("成功解锁%d条指标记录,总规模: 耕地%.4f公顷, 水田%.4f公顷, 粮食产能%.4f公斤",
            unlockedRecords.size(), zbgm, stgm, lscn);
    }

    /**
     * 从参数构建输出DTO列表
     */
    private List<ZBKOutputDTO> buildOutputDTOsFromParam(ZbjyIndicatorParam param, SysUser sysUser) {
        // 安全获取参数值
        double lscn = param.getLscn() != null ? param.getLscn() : 0;
        // The first list covers farmland and paddy area; a null stgm becomes 0 here, while zbgm is
        // passed through as given.
        List<ZBKOutputUtil.ZBKOutputParam> outputParams = paramFactory.buildParams(ZBKOutputParamFactory.BasicOutputRequest.builder()
            .zblx(param.getZblx())
            .zbxzqdm(param.getXzqdm())
            .gdmj(param.getZbgm())
            .stmj(param.getStgm() != null ? param.getStgm() : 0)
            .build());

        // Grain capacity gets its own parameter list, ordered by date ascending and then by
        // capacity ascending. When lscn is 0 or less this list is skipped entirely.
        if(lscn > 0){
            List<ZBKOutputUtil.ZBKOutputParam> outputParams2 = paramFactory.buildParams(ZBKOutputParamFactory.BasicOutputRequest.builder()
                    .zblx(param.getZblx())
                    .zbxzqdm(param.getXzqdm())
                    .sortParam("SORT_date_ASC;SORT_cnzbsy_ASC")
                    .build());
            // Appended after the area list, so getZBKOutputDTOs receives the area parameters first
            // and the capacity parameters last.
            outputParams.addAll(outputParams2);
        }

        // 构建输出DTO列表
        List<ZBKOutputDTO> outputDTOs = ZBKOutputUtil.getZBKOutputDTOs(outputParams, lscn);

        // 设置交易相关信息
        for (ZBKOutputDTO outputDTO : outputDTOs) {
            // ZBJYSD is the same type that unlockIndicators passes to partialUnlock, which lets
            // locks made here be released there.
            outputDTO.setCzlx(EnumZBKOutputType.ZBJYSD.toValue());
            outputDTO.setCzxzqdm(sysUser.getXzqdm());
            outputDTO.setCzxzqmc(sysUser.getFullXzqmc());
            // Project number and name are taken from each DTO's own plot detail, so that detail
            // must be present on every DTO.
            outputDTO.setXmbh(outputDTO.getZbkdkDetail().getXmbh());
            outputDTO.setXmmc(outputDTO.getZbkdkDetail().getXmmc());
            // The user's id and username identify who performed the lock.
            outputDTO.setUserid(sysUser.getId());
            outputDTO.setUsername(sysUser.getUsername());
        }

        return outputDTOs;
    }
}
