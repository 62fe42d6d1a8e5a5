/*
 * Declares the project-level operations of the ZgckXmxx workflow: reading a project, finishing
 * projects, splitting and verifying blocks, unhooking, and producing or downloading the
 * confirmation sheet. The process listeners in this package call finishByXmid when a process ends
 * and createQrd once a confirmation number is assigned.
 */
package com.garralin.zbph.biz.service.zgck;

import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.biz.domain.zgck.ZgckXmxx;
import com.garralin.zbph.biz.dto.base.QrdDownloadDTO;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.zgck.DlbmGroupArea;
import com.garralin.zbph.biz.dto.zgck.ZgckDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

public interface ZgckManagerService extends AbstractXmxxManagerService<ZgckDTO, ZgckXmxx, ZgckXmxxService> {

    /**
     * Single-project read with a flag; the one-argument detailByXmid used by the reset listener is
     * a different, inherited method.
     */
    ZgckDTO detailByXmid(String xmid, boolean needDetails);

    /**
     * Takes an array so several projects can be finished in one call; the finish listener passes a
     * one-element array.
     */
    void finishByXmid(String[] xmids);

    void blockSplit(String xmid);

    List<ZgckDTO> findByXmbh(String xmbh);

    /**
     * Declares a checked Exception, so every caller must handle it or rethrow it.
     */
    String updateVerification(String verifyState,String errorno,String verifyUser,String bz,String bczh) throws Exception;

    /**
     * Short form without the unhook flag or attachments; the overload below takes both.
     */
    String unhook(String xmid, String unhookUser, SysUser sysUser,String taskRemark);

    /**
     * 摘牌，既更新项目的状态，又更新坐标库的状态
     * @param xmid
     * @param unhookUser 摘牌人员
     * @param sysUser
     * @param taskRemark 摘牌原因
     * @param unhook 是否对坐标库进行摘牌
     * @return
     */
    String unhook(String xmid, String unhookUser, SysUser sysUser, String taskRemark,boolean unhook,List<BaseXmfj> baseXmfjs);

    /**
     * 生成确认单
     * @param xmid
     * @param sysUser
     */
    void createQrd(String xmid, SysUser sysUser);

    /**
     * 获取地类编码分组的项目坐标库分组信息
     * @param xzqdm
     * @return
     */
    Map<String, List<DlbmGroupArea>> getDlbmGroupArea(String xzqdm);

    /**
     * 发起数据校验
     * @param taskBlocks
     * @return
     */
    String sendDataVerity(List<TaskBlockDTO> taskBlocks);

    /**
     * 下载落图确认单
     * @param response
     * @param downloadDTO
     */
    void downloadQrd(HttpServletResponse response, QrdDownloadDTO downloadDTO);

    void blockRepeatVerify(List<String> blockIds);
}
