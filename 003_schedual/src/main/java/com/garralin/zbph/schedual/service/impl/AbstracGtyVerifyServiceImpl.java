/*
 * Checks field-verification records on a schedule and moves finished projects to the next workflow
 * step. When scheduler.outcheckgty.state is "true", startVerify loads records in state 1, passes
 * each import batch to the subclass's manageInfo, then groups the same records by project. For
 * each project, it asks the subclass's isComplete and calls doFlow when the answer is true. doFlow
 * picks the LX or YS project service, passes the project under a system user whose role comes from
 * the current process step, then marks the project with iswy = 1. downloadFj is a helper that
 * subclasses can use to fetch attachments into per-type, per-plot folders.
 */
package com.garralin.zbph.schedual.service.impl;

import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.XmxxType;
import com.garralin.zbph.biz.dao.base.IBaseFileDao;
import com.garralin.zbph.biz.dao.base.OutCheckGtyDao;
import com.garralin.zbph.biz.domain.base.OutCheckGty;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmxx;
import com.garralin.zbph.biz.service.base.ProcessInstanceService;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXmxxService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXmxxService;
import com.garralin.zbph.sys.domain.SimpleRole;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.HttpConnectionUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public abstract class AbstracGtyVerifyServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(AbstracGtyVerifyServiceImpl.class);

    @Value("${project.uploadDir}")
    private String uploadDir;
    @Value("${scheduler.outcheckgty.state}")
    private String outcheckgtyState;

    @Autowired
    protected OutCheckGtyDao outCheckGtyDao;
    @Autowired
    protected XfsbcgdLxXmxxService lxXmxxService;
    @Autowired
    protected XfsbcgdYsXmxxService ysXmxxService;
    @Autowired
    protected ProcessInstanceService processInstanceService;
    @Autowired
    private IBaseFileDao baseFileDao;

    /**
     * The run goes ahead only when the configured flag equals "true" exactly, so "TRUE" or an
     * unset value skips it. The run also ends early when no state-1 records exist.
     */
    protected void startVerify(){
        if (!"true".equals(outcheckgtyState)){
            return;
        }
        List<OutCheckGty> outCheckGties = this.outCheckGtyDao.findByState(1);
        if (outCheckGties.size()==0){
            return;
        }
        //批量操作导入数据
        Map<String, List<OutCheckGty>> gtyGroup = outCheckGties.stream().collect(Collectors.groupingBy(OutCheckGty::getImportId));
        Iterator<String> keys = gtyGroup.keySet().iterator();
        String importId;
        while (keys.hasNext()) {
            importId = keys.next();
            this.manageInfo(importId, gtyGroup.get(importId));
        }
        // The second grouping is by projectId, so importId below holds a project id. Each project
        // has its own try block, so a failure is logged and the loop moves on to the next project.
        Map<String, List<OutCheckGty>> projectGroup = outCheckGties.stream().collect(Collectors.groupingBy(OutCheckGty::getProjectId));
        keys = projectGroup.keySet().iterator();
        while (keys.hasNext()) {
            try {
                importId = keys.next();
                List<OutCheckGty> gtyList = projectGroup.get(importId);
                //完成外业核查，修改项目核查状态
                Boolean complete = this.isComplete(gtyList);
                if (complete){
                    // All records in the group share projectId because of the grouping, but xmjd
                    // is read only from the first record.
                    doFlow(gtyList.get(0).getXmjd(),gtyList.get(0).getProjectId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.error("外业核查流程变更失败："+e.getMessage());
            }
        }
    }

    /**
     * 下载附件
     * @param downloadPath
     * @param type
     * @param dkId
     * @param fileName
     * @param headers
     * @throws Exception
     */
    protected String downloadFj(String downloadPath, String type, String dkId, String fileName, Map<String, String> headers) throws Exception{
        // For type "lx" and dkId "D1" on a '/' file system, the result is the configured upload
        // dir + "fruit/lx/D1". mkdirs creates any missing parents and does not fail when the
        // folder already exists. The method returns the folder, not the file path.
        String savePath = ConfigConstant.FileConfig.uploadDir +
                "fruit" + File.separator +
                type + File.separator +
                dkId;
        new File(savePath).mkdirs();
        HttpConnectionUtil.downLoadFromUrl(downloadPath, fileName, savePath, headers);
        return savePath;
    }

    /**
     * 校验外业核查是否完成
     * @param outCheckGties
     * @return
     */
    public abstract Boolean isComplete(List<OutCheckGty> outCheckGties);

    /**
     * 处理外业核查数据
     */
    public abstract void manageInfo(String importid, List<OutCheckGty> outCheckGties);

    /**
     * 完成核查后进入下一流程节点
     */
    private void doFlow(String code, String pid){
        // A code equal to either the LX gtyType or the LX type goes to the LX service; any other
        // code is handled as YS.
        if(code.equals(XmxxType.LX.gtyType) || code.equals(XmxxType.LX.type)){
            XfsbcgdLxXmxx xmxx = lxXmxxService.findById(pid);
            SysUser user = getUser(xmxx.getXzqdm(), "外业核查-系统", xmxx.getProcessId());
            // The pid is split on commas into a list, so a single id becomes a one-element list.
            // The record is then read again, so iswy is set on the state that pass left behind.
            lxXmxxService.pass(Arrays.asList(pid.split(",")), user, "完成外业核查", "", "", null);
            xmxx = lxXmxxService.findById(pid);
            xmxx.setIswy(1D);//更新完成外业核查
            lxXmxxService.saveOrUpdate(xmxx, null);
        }else {
            XfsbcgdYsXmxx xmxx = ysXmxxService.findById(pid);
            SysUser user = getUser(xmxx.getXzqdm(), "外业核查-系统", xmxx.getProcessId());
            ysXmxxService.pass(Arrays.asList(pid.split(",")), user, "完成外业核查", "", "", null);
            xmxx = ysXmxxService.findById(pid);
            xmxx.setIswy(1D);//更新完成外业核查
            ysXmxxService.saveOrUpdate(xmxx, null);
        }
    }

    /**
     * The user is built in memory, and its id, username and alias all equal name. It gets exactly
     * one role, the first entry of the current step's relatedRoles. List.get(0) throws when that
     * list is empty.
     */
    private SysUser getUser(String xzqdm, String name, String processId) {
        ProcessStep processStep = processInstanceService.getCurrentStep(processId);
        SysUser sysUser = new SysUser();
        sysUser.setAlisname(name);
        sysUser.setUsername(name);
        sysUser.setXzqdm(xzqdm);
        sysUser.setId(name);
        Set<SimpleRole> roles = new HashSet<>();
        SimpleRole simpleRole = new SimpleRole();
        simpleRole.setRolename(processStep.getRelatedRoles().get(0));
        roles.add(simpleRole);
        sysUser.setRoles(roles);
        return sysUser;
    }

}
