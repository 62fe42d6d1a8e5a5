/*
 * Validates and carries out one transfer (Zbhz) drawn from a trade record (Zbjy) and its seller
 * detail rows (ZbjyMx), then records the progress. Each check throws a RuntimeException at the
 * first failure. The checks cover the request fields, the trade's existence and state, a detail
 * row whose getXzqdm equals the request's getHcXzqdm, and the three amounts against what that row
 * has left. The matched row and the request then drive a partial unlock, and the unlock's output
 * DTOs go to the transfer handler. The request is then saved with Success state, and the row and
 * trade totals grow by the moved amounts. validateTransferParams belongs before
 * findAndValidateTargetMx, which calls equals on getHcXzqdm without a null check.
 */
package com.garralin.zbph.biz.service.zbtj.jy.helper;

import com.garralin.zbph.biz.constant.zbjy.EnumZbjyState;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKOutputType;
import com.garralin.zbph.biz.constant.zbtj.EnumZbkhzState;
import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.domain.zbjy.ZbjyMx;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;
import com.garralin.zbph.biz.domain.zbtj.Zbhz;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKOutputDTO;
import com.garralin.zbph.biz.service.zbkhandler.ZbkTransferHandler;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zbkmanager.impl.ZBKUnlockUtil;
import com.garralin.zbph.biz.service.zbtj.hz.ZbhzService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyMxService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyService;
import com.garralin.zbph.biz.supoort.StringUtils;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 交易划转辅助类
 * 封装交易划转时的指标解锁、校验、进度更新等通用逻辑
 */
@Component
public class ZbjyTransferHelper {
    
    private static final Logger log = LoggerFactory.getLogger(ZbjyTransferHelper.class);
    
    @Autowired
    private ZbjyService zbjyService;
    
    @Autowired
    private ZbjyMxService zbjyMxService;
    
    @Autowired
    private ZBKManagerService zbkManagerService;
    
    @Autowired
    private ZbkTransferHandler zbkTransferHandler;
    
    @Autowired
    private ZbhzService zbhzService;
    
    /**
     * 校验划转参数
     */
    public void validateTransferParams(String id, Zbhz zbhz) {
        // Checks run in order and the first failure throws, so a blank id is reported even when
        // zbhz is also null.
        if (StringUtils.isBlank(id)) {
            throw new RuntimeException("交易ID不能为空");
        }
        if (zbhz == null) {
            throw new RuntimeException("划转对象不能为空");
        }
        if (StringUtils.isBlank(zbhz.getHcXzqdm())) {
            throw new RuntimeException("划出行政区代码不能为空");
        }
        if (StringUtils.isBlank(zbhz.getHrXzqdm())) {
            throw new RuntimeException("划入行政区代码不能为空");
        }
        // 校验：指标规模、水田规模、粮食产能至少有一个大于0
        if (zbhz.getZbgm() <= 0 && zbhz.getStgm() <= 0 && zbhz.getLscn() <= 0) {
            // Reached only when all three amounts are at most zero; getZbgm 0, getStgm 0.5,
            // getLscn 0 passes the check.
            throw new RuntimeException("划转指标规模必须大于0");
        }
    }
    
    /**
     * 获取并验证交易记录
     */
    public Zbjy getAndValidateZbjy(String id) {
        // A missing record and a state whose canTransfer is false both throw, so a returned Zbjy
        // is in a state that allows transfer.
        Zbjy zbjy = zbjyService.findById(id);
        if (zbjy == null) {
            throw new RuntimeException("交易记录不存在: " + id);
        }
        
        // 校验状态
        EnumZbjyState currentState = EnumZbjyState.fromCode(zbjy.getJystate());
        // When fromCode yields null, the message shows the raw getJystate value instead of a state
        // name.
        if (currentState == null || !currentState.canTransfer()) {
            throw new RuntimeException("交易状态不允许划转,当前状态: " + 
                (currentState != null ? currentState.getName() : zbjy.getJystate()));
        }
        
        return zbjy;
    }
    
    /**
     * 查找并验证目标卖方明细记录
     */
    public ZbjyMx findAndValidateTargetMx(String id, Zbhz zbhz) {
        // Loads the detail rows by the trade id; a null or empty list throws before any matching
        // is tried.
        List<ZbjyMx> mxList = zbjyMxService.findByXmid(id);
        if (mxList == null || mxList.isEmpty()) {
            throw new RuntimeException("未找到交易明细记录");
        }
        
        ZbjyMx targetMx = null;
        for (ZbjyMx mx : mxList) {
            // getHcXzqdm must be non-null here; the first matching row wins, so later rows for the
            // same region are ignored.
            if (zbhz.getHcXzqdm().equals(mx.getXzqdm())) {
                targetMx = mx;
                break;
            }
        }
        
        if (targetMx == null) {
            throw new RuntimeException("未找到指定卖方的明细记录: " + zbhz.getHcXzqdm());
        }
        
        return targetMx;
    }
    
    /**
     * 校验指标是否超过剩余规模
     */
    public void validateRemainingIndicators(Zbhz zbhz, ZbjyMx targetMx) {
        // Remaining amount is the row total minus what earlier transfers moved, a null moved
        // amount counting as 0; e.g. getZbgm 10 and getYhzzbgm 3.5 leave 6.5.
        double remainingZbgm = targetMx.getZbgm() - 
            (targetMx.getYhzzbgm() != null ? targetMx.getYhzzbgm() : 0.0);
        double remainingStgm = targetMx.getStgm() - 
            (targetMx.getYhzstgm() != null ? targetMx.getYhzstgm() : 0.0);
        double remainingLscn = targetMx.getLscn() - 
            (targetMx.getYhzlscn() != null ? targetMx.getYhzlscn() : 0.0);
        
        // The 0.0001 tolerance absorbs double rounding: with 6.5 remaining, a request of 6.50005
        // passes but 6.5002 throws.
        if (zbhz.getZbgm() > remainingZbgm + 0.0001) {
            throw new RuntimeException(String.format("划转指标规模超过剩余可划转规模,剩余: %.4f 公顷,请求: %.4f 公顷", 
                remainingZbgm, zbhz.getZbgm()));
        }
        if (zbhz.getStgm() > remainingStgm + 0.0001) {
            throw new RuntimeException(String.format("划转水田规模超过剩余可划转规模,剩余: %.4f 公顷,请求: %.4f 公顷", 
                remainingStgm, zbhz.getStgm()));
        }
        if (zbhz.getLscn() > remainingLscn + 0.0001) {
            throw new RuntimeException(String.format("划转粮食产能超过剩余可划转规模,剩余: %.4f 公斤,请求: %.4f 公斤", 
                remainingLscn, zbhz.getLscn()));
        }
    }
    
    /**
     * 解锁指标（返回出库记录）- 使用交易明细中的zblx和lsh
     */
    public List<ZBKOutputDTO> unlockIndicators(Zbhz zbhz, ZbjyMx targetMx) {
        log.info("开始部分解锁指标,行政区: {}, 指标类型: {}, 出库类型: {}, 规模: {}", 
            zbhz.getHcXzqdm(), targetMx.getZblx(), 
            EnumZBKOutputType.ZBJYDJY.toValue(), zbhz.getZbgm());
        
        // Asks for only the requested amounts, keyed by the seller region, the row's getZblx and
        // getLsh, and the ZBJYDJY output type; a null or empty result counts as failure.
        List<ZBKOutputDetailGC> unlockedRecords = ZBKUnlockUtil.partialUnlock(
            zbhz.getHcXzqdm(),
            targetMx.getZblx(),
            EnumZBKOutputType.ZBJYDJY.toValue(),
            targetMx.getLsh(),
            zbhz.getZbgm(),
            zbhz.getStgm(),
            zbhz.getLscn()
        );
        
        if (unlockedRecords == null || unlockedRecords.isEmpty()) {
            throw new RuntimeException("部分解锁失败,未返回解锁的锁定记录");
        }
        
        log.info("部分解锁成功,解锁记录数量: {}", unlockedRecords.size());
        
        // The unlocked lock records become output DTOs, which executeTransfer hands to the
        // transfer handler.
        List<ZBKOutputDTO> unlockedOutputs = zbkManagerService.unLock2Output(
            unlockedRecords, 
            false
        );
        
        log.info("指标解锁完成,返回DTO数量: {}", unlockedOutputs.size());
        
        return unlockedOutputs;
    }
    
    /**
     * 解锁指标（使用指定的类型和编号）
     */
    public List<ZBKOutputDTO> unlockIndicators(String xzqdm, String zblx, String czlx, String lsh,
                                                double zbgm, double stgm, double lscn) {
        log.info("开始部分解锁指标,行政区: {}, 指标类型: {}, 出库类型: {}, LSH: {}, 规模: {}", 
            xzqdm, zblx, czlx, lsh, zbgm);
        
        // Same steps as the overload above, but the caller supplies the type, output type and lsh
        // directly instead of taking them from a detail row.
        List<ZBKOutputDetailGC> unlockedRecords = ZBKUnlockUtil.partialUnlock(
            xzqdm, zblx, czlx, lsh, zbgm, stgm, lscn
        );
        
        if (unlockedRecords == null || unlockedRecords.isEmpty()) {
            throw new RuntimeException("部分解锁失败,未返回解锁的锁定记录");
        }
        
        log.info("部分解锁成功,解锁记录数量: {}", unlockedRecords.size());
        
        List<ZBKOutputDTO> unlockedOutputs = zbkManagerService.unLock2Output(
            unlockedRecords, 
            false
        );
        
        log.info("指标解锁完成,返回DTO数量: {}", unlockedOutputs.size());
        
        return unlockedOutputs;
    }
    
    /**
     * 执行划转，并将划转记录状态更新为成功
     */
    public void executeTransfer(Zbhz zbhz, List<ZBKOutputDTO> unlockedOutputs, SysUser user) {
        log.info("开始执行指标划转,划出: {}, 划入: {}, 规模: {}", 
            zbhz.getHcXzqdm(), zbhz.getHrXzqdm(), zbhz.getZbgm());
        
        // 执行划转
        zbkTransferHandler.transferWithUnlockedIndicators(zbhz, unlockedOutputs, user);
        
        // 更新划转记录状态为成功
        zbhz.setState(EnumZbkhzState.Success.toValue());
        // The state becomes Success only after transferWithUnlockedIndicators returns; if that
        // call throws, this method saves nothing.
        zbhzService.saveOrUpdate(zbhz, user);
        
        log.info("指标划转成功");
    }
    
    /**
     * 执行划转，先将交易编号（jybh）写入划转记录
     */
    public void executeTransfer(Zbhz zbhz, Zbjy zbjy, List<ZBKOutputDTO> unlockedOutputs, SysUser user) {
        // 设置划转记录的交易编号
        zbhz.setJybh(zbjy.getJybh());
        
        // From here the steps match the other overload; the getJybh copied just above is persisted
        // by the saveOrUpdate below.
        log.info("开始执行指标划转,划出: {}, 划入: {}, 规模: {}", 
            zbhz.getHcXzqmc(), zbhz.getHrXzqmc(), zbhz.getZbgm());
        
        // 执行划转
        zbkTransferHandler.transferWithUnlockedIndicators(zbhz, unlockedOutputs, user);
        
        // 更新划转记录状态为成功
        zbhz.setState(EnumZbkhzState.Success.toValue());
        zbhzService.saveOrUpdate(zbhz, user);
        
        log.info("指标划转成功");
    }
    
    /**
     * 更新交易划转进度
     */
    public void updateTransferProgress(Zbjy zbjy, ZbjyMx targetMx, Zbhz zbhz, SysUser user) {
        // 更新明细表已划转规模
        double newMxYhzzbgm = (targetMx.getYhzzbgm() != null ? targetMx.getYhzzbgm() : 0.0) + zbhz.getZbgm();
        double newMxYhzstgm = (targetMx.getYhzstgm() != null ? targetMx.getYhzstgm() : 0.0) + zbhz.getStgm();
        double newMxYhzlscn = (targetMx.getYhzlscn() != null ? targetMx.getYhzlscn() : 0.0) + zbhz.getLscn();
        // The row's moved totals grow by the request amounts, nulls counting as 0; e.g. 3.5 moved
        // plus a request of 2 gives 5.5, which a later validateRemainingIndicators subtracts from
        // getZbgm.
        targetMx.setYhzzbgm(newMxYhzzbgm);
        targetMx.setYhzstgm(newMxYhzstgm);
        targetMx.setYhzlscn(newMxYhzlscn);
        // the ledger updates of the unlock clear the persistence context, which detaches the row: save it back
        zbjyMxService.batchInsertOrUpdate(targetMx.getXmid(), Collections.singletonList(targetMx));
        
        log.info("更新明细表已划转规模,卖方: {}, 已划转指标: {}, 已划转水田: {}, 已划转粮食产能: {}", 
            targetMx.getXzqmc(), newMxYhzzbgm, newMxYhzstgm, newMxYhzlscn);
        
        // 更新交易表已划转规模
        double newYhzzbgm = zbjy.getYhzzbgm() + zbhz.getZbgm();
        double newYhzstgm = zbjy.getYhzstgm() + zbhz.getStgm();
        double newYhzlscn = zbjy.getYhzlscn() + zbhz.getLscn();
        // The trade keeps its own running totals, raised by the same request amounts as the row.
        zbjy.setYhzzbgm(newYhzzbgm);
        zbjy.setYhzstgm(newYhzstgm);
        zbjy.setYhzlscn(newYhzlscn);
        
        // 更新交易状态
        if (newYhzzbgm >= zbjy.getZbgm() - 0.0001) {
            // Completion is judged on getZbgm alone with the same 0.0001 tolerance: total 10 and
            // moved 9.99995 counts as complete, while 9.9 leaves PARTIAL_TRANSFER with 0.1
            // remaining.
            zbjy.setJystate(EnumZbjyState.TRANSFER_COMPLETED.getCode());
            log.info("交易已全部划转完成,交易编号: {}, 总规模: {}, 已划转: {}", 
                zbjy.getJybh(), zbjy.getZbgm(), newYhzzbgm);
        } else {
            zbjy.setJystate(EnumZbjyState.PARTIAL_TRANSFER.getCode());
            log.info("交易部分划转,交易编号: {}, 总规模: {}, 已划转: {}, 剩余: {}", 
                zbjy.getJybh(), zbjy.getZbgm(), newYhzzbgm, zbjy.getZbgm() - newYhzzbgm);
        }
        
        // Saves the new totals and state in one call; the row was already written by
        // batchInsertOrUpdate above.
        zbjyService.saveOrUpdate(zbjy, user);
    }
}
