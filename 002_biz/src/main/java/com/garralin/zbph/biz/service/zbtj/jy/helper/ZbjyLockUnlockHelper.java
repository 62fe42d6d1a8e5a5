/*
 * Carries out one indicator lock or unlock request in steps: parse the operation code, store the
 * raw request as pending, map the request into a ZbjyIndicatorParam, call ZbkTradeHandler, then
 * write a success flow record and mark the raw row processed. handleFailure covers the failure
 * side by marking the raw row failed and writing a failure flow record. The raw-row id returned by
 * saveOriginalData links these steps. LockUnlockResult carries the handler's message and lock
 * serial number from executeLockOrUnlock to recordOperationFlow.
 */
package com.garralin.zbph.biz.service.zbtj.jy.helper;

import cn.hutool.core.convert.Convert;
import com.garralin.zbph.biz.constant.zbjy.EnumZbjyOperResult;
import com.garralin.zbph.biz.constant.zbjy.EnumZbjyOperType;
import com.garralin.zbph.biz.constant.zbjy.EnumZbjyProcessState;
import com.garralin.zbph.biz.constant.zbjy.EnumZbjyPushType;
import com.garralin.zbph.biz.domain.zbjy.ZbjySdls;
import com.garralin.zbph.biz.domain.zbjy.ZbjyYssj;
import com.garralin.zbph.biz.dto.zbjy.ZbjyIndicatorParam;
import com.garralin.zbph.biz.dto.zbjy.ZbjyLockUnlockRequest;
import com.garralin.zbph.biz.service.zbkhandler.ZbkTradeHandler;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjySdlsService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyYssjService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Date;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 指标交易指标锁定解锁助手类
 * 处理指标锁定、解锁相关的业务逻辑
 *
 */
@Component
public class ZbjyLockUnlockHelper {

    private static final Logger log = LoggerFactory.getLogger(ZbjyLockUnlockHelper.class);

    @Autowired
    private ZbjyYssjService zbjyYssjService;

    @Autowired
    private ZbjySdlsService zbjySdlsService;

    @Autowired
    private ZbkTradeHandler zbkTradeHandler;

    /**
     * 验证操作类型
     *
     * @param operTypeCode 操作类型代码
     * @return 操作类型枚举
     */
    public EnumZbjyOperType validateAndParseOperType(String operTypeCode) {
        // When fromCode returns null for an unknown code, it is turned into
        // IllegalArgumentException, so later steps can rely on a non-null type.
        EnumZbjyOperType operType = EnumZbjyOperType.fromCode(operTypeCode);
        if (operType == null) {
            throw new IllegalArgumentException("无效的操作类型: " + operTypeCode);
        }
        return operType;
    }

    /**
     * 保存原始数据到数据库
     *
     * @param request 请求对象
     * @param requestBody 请求体JSON字符串
     * @param user 当前用户
     * @return 原始数据记录ID
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRES_NEW)
    public String saveOriginalData(ZbjyLockUnlockRequest request, String requestBody, SysUser user) {
        // The raw request is stored as PENDING before any lock work, in a transaction of its own.
        // The returned id is what updateOriginalDataSuccess and handleFailure later use to change
        // its state.
        ZbjyYssj yssj = new ZbjyYssj();
        yssj.setTslx(EnumZbjyPushType.LOCK_UNLOCK.getValue());
        yssj.setYssj(requestBody);
        // Hutool's Convert.toDate falls back to the given default when tstime is null or cannot be
        // converted, so the push time then becomes the current time.
        yssj.setTstime(Convert.toDate(request.getTstime(), new java.util.Date()));
        yssj.setClstate(EnumZbjyProcessState.PENDING.getValue());
        // Region and user details come from the logged-in user, not from the request, so the raw
        // row is stored under the caller's region whatever region the request names.
        yssj.setXzqdm(user.getXzqdm());
        yssj.setXzqmc(user.getFullXzqmc());
        yssj.setUserId(user.getId());
        yssj.setUserName(user.getUsername());

        zbjyYssjService.saveOrUpdate(yssj, user);
        // The id is read only after saveOrUpdate, so the value returned is the one on the object
        // once it has been saved.
        return yssj.getXmid();
    }

    /**
     * 构建指标参数对象
     *
     * @param request 请求对象
     * @return 指标参数对象
     */
    public ZbjyIndicatorParam buildIndicatorParam(ZbjyLockUnlockRequest request) {
        ZbjyIndicatorParam param = new ZbjyIndicatorParam();
        param.setXzqdm(request.getXzqdm());
        param.setXzqmc(request.getXzqmc());
        // The request's gdsl feeds the param's zbgm; the other fields copy across under the same
        // names.
        param.setZbgm(request.getGdsl());
        param.setZbgm0101(request.getZbgm0101());
        param.setZbgm0102(request.getZbgm0102());
        param.setZbgm0103(request.getZbgm0103());
        param.setStgm(request.getStgm());
        param.setLscn(request.getLscn());
        param.setZblx(request.getZblx());
        return param;
    }

    /**
     * 执行锁定或解锁操作
     * 根据操作类型调用相应的锁定或解锁方法
     *
     * @param operType 操作类型
     * @param param 指标参数
     * @param user 当前用户
     * @return 操作结果和锁定流水号
     */
    public LockUnlockResult executeLockOrUnlock(EnumZbjyOperType operType, ZbjyIndicatorParam param, SysUser user) {
        String lockLsh = null;
        String result;

        // Lock returns a serial number and a fixed message. Unlock takes its message from the
        // handler and leaves lockLsh null, so unlock flow records get no sdlsh. Exceptions from
        // the handler are not caught here and reach the caller.
        if (operType.isLock()) {
            lockLsh = zbkTradeHandler.lockIndicators(param, user);
            result = "锁定成功";
            log.info("指标锁定成功, 锁定流水号: {}", lockLsh);
        } else if (operType.isUnlock()) {
            result = zbkTradeHandler.unlockIndicators(param, user);
            log.info("指标解锁成功: {}", result);
        } else {
            // This is reached only by a type that is neither lock nor unlock, so the caller sees
            // it as a failure like any handler error.
            throw new IllegalArgumentException("不支持的操作类型: " + operType.getValue());
        }

        return new LockUnlockResult(result, lockLsh);
    }

    /**
     * 记录操作流水到数据库
     *
     * @param request 请求对象
     * @param operType 操作类型
     * @param result 操作结果
     * @param requestBody 请求体JSON字符串
     * @param user 当前用户
     */
    public void recordOperationFlow(ZbjyLockUnlockRequest request, EnumZbjyOperType operType,
                                     LockUnlockResult result, String requestBody, SysUser user) {
        ZbjySdls sdls = new ZbjySdls();
        sdls.setCzlx(operType.getValue());
        sdls.setXzqdm(request.getXzqdm());
        sdls.setXzqmc(request.getXzqmc());
        // Missing amounts are stored as 0.0. For example, a request with gdsl null and stgm 12.5
        // records zbgm 0.0 and stgm 12.5.
        sdls.setZbgm(request.getGdsl() != null ? request.getGdsl().doubleValue() : 0.0);
        sdls.setStgm(request.getStgm() != null ? request.getStgm().doubleValue() : 0.0);
        sdls.setLscn(request.getLscn() != null ? request.getLscn().doubleValue() : 0.0);
        sdls.setZblx(request.getZblx());
        sdls.setSdlsh(result.getLockLsh());
        // The result is fixed to SUCCESS here; failed operations are recorded by handleFailure
        // instead.
        sdls.setCzjg(EnumZbjyOperResult.SUCCESS.getValue());
        sdls.setCzsm(result.getMessage());
        sdls.setCztime(new java.util.Date());
        sdls.setYssj(requestBody);
        sdls.setUserId(user.getId());
        sdls.setUserName(user.getUsername());
        sdls.setBz(request.getBz());

        zbjySdlsService.saveOrUpdate(sdls, user);
    }

    /**
     * 更新原始数据处理状态为成功
     *
     * @param yssjId 原始数据ID
     * @param message 处理结果描述
     * @param user 当前用户
     */
    public void updateOriginalDataSuccess(String yssjId, String message, SysUser user) {
        // Only the state and message change, so the row must already exist under this id, as
        // created by saveOriginalData.
        zbjyYssjService.updateProcessState(yssjId, EnumZbjyProcessState.PROCESSED.getValue(), message, user);
    }

    /**
     * 处理失败情况：更新状态并记录失败流水
     *
     * @param yssjId 原始数据ID
     * @param request 请求对象
     * @param operType 操作类型
     * @param requestBody 请求体JSON字符串
     * @param e 异常对象
     * @param user 当前用户
     */
    public void handleFailure(String yssjId, ZbjyLockUnlockRequest request, EnumZbjyOperType operType,
                               String requestBody, Exception e, SysUser user) {
        // 更新原始数据状态为失败
        try {
            // A null yssjId skips the state update but still lets the failure flow record below be
            // written.
            if (yssjId != null) {
                zbjyYssjService.updateProcessState(yssjId, EnumZbjyProcessState.FAILED.getValue(),
                        "处理失败: " + e.getMessage(), user);
            }
        } catch (Exception ex) {
            log.error("更新原始数据处理状态失败", ex);
        }

        // 记录失败流水
        try {
            // Separate try blocks keep the flow record independent of the state update: if one
            // write throws, the other still runs. Neither error escapes, so the original exception
            // stays with the caller. The record mirrors recordOperationFlow but uses FAILURE,
            // takes the exception message as its description and has no sdlsh.
            ZbjySdls sdls = new ZbjySdls();
            sdls.setCzlx(operType.getValue());
            sdls.setXzqdm(request.getXzqdm());
            sdls.setXzqmc(request.getXzqmc());
            sdls.setZbgm(request.getGdsl() != null ? request.getGdsl().doubleValue() : 0.0);
            sdls.setStgm(request.getStgm() != null ? request.getStgm().doubleValue() : 0.0);
            sdls.setLscn(request.getLscn() != null ? request.getLscn().doubleValue() : 0.0);
            sdls.setZblx(request.getZblx());
            sdls.setCzjg(EnumZbjyOperResult.FAILURE.getValue());
            sdls.setCzsm("操作失败: " + e.getMessage());
            sdls.setCztime(new java.util.Date());
            sdls.setYssj(requestBody);
            sdls.setUserId(user.getId());
            sdls.setUserName(user.getUsername());
            sdls.setBz(request.getBz());

            zbjySdlsService.saveOrUpdate(sdls, user);
        } catch (Exception ex) {
            log.error("记录失败流水失败", ex);
        }
    }

    /**
     * 锁定/解锁操作结果
     */
    @Data
    public static class LockUnlockResult {
        /**
         * 返回消息
         */
        private String message;

        /**
         * 锁定流水号
         */
        private String lockLsh;

        public LockUnlockResult(String message, String lockLsh) {
            this.message = message;
            this.lockLsh = lockLsh;
        }
    }
}
