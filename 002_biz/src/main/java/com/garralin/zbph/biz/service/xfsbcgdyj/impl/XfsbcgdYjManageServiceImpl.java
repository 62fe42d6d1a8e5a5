/*
 * Manages pre-check records: each is an XfsbcgdYjXmxx header plus two lists of spatial child rows
 * (Xmfw and Xzgdfw), linked by xmid, which are saved, read and deleted together. dataVerify turns
 * each record into a quality-check task through DataVerifyTaskService and resets the record's
 * status to 0 with no rule status. The task carries the record id and this class's name.
 * verifyManage, from VerifyTaskManageService, takes a VerifyTask, copies its status and rule
 * status onto the record, and sets rule status 3 when a type-2 rule has failed. Save and delete
 * each run in one transaction.
 */
package com.garralin.zbph.biz.service.xfsbcgdyj.impl;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.base.XmxxType;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmxx;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.base.TaskXmxxDTO;
import com.garralin.zbph.biz.dto.xfsbcgdyj.XfsbcgdyjDTO;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.DataVerifyTaskService;
import com.garralin.zbph.biz.service.base.VerifyTaskManageService;
import com.garralin.zbph.biz.service.xfsbcgdyj.XfsbcgdYjManageService;
import com.garralin.zbph.biz.service.xfsbcgdyj.XfsbcgdYjXmfwService;
import com.garralin.zbph.biz.service.xfsbcgdyj.XfsbcgdYjXmxxService;
import com.garralin.zbph.biz.service.xfsbcgdyj.XfsbcgdYjXzgdfwService;
import com.garralin.zbph.biz.supoort.ExceptionCustomUtil;
import com.garralin.zbph.sys.domain.SysUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 储备地预检管理
 */
@Service
public class XfsbcgdYjManageServiceImpl implements XfsbcgdYjManageService, VerifyTaskManageService {

    /**
     * 日志类
     */
    private static final Logger log = LoggerFactory.getLogger(XfsbcgdYjManageServiceImpl.class);

    /**
     * 服务名，用于质检，不同模块自己配置
     */
    @Value("${project.fxfw.service.yj:GDZBPH_YJ}")
    private String serviceName;

    /**
     * 面积计算分类
     */
    @Value("${project.fxfw.areaCalculation.yj:TerranArea}")
    private String yjAreaCalculation;

    @Autowired
    private XfsbcgdYjXmxxService xmxxService;

    @Autowired
    private XfsbcgdYjXmfwService xmfwService;

    @Autowired
    private XfsbcgdYjXzgdfwService xzgdfwService;

    /**
     * Used only by deleteById to remove a record's tasks. dataVerifyTaskService, of the same type,
     * creates tasks and reads their results.
     */
    @Autowired
    private DataVerifyTaskService verifyTaskService;

    /**
     * Produces the running number yjbh for new records.
     */
    @Autowired
    private BaseLshService sidService;

    /**
     * 数据质检服务类
     */
    @Autowired
    private DataVerifyTaskService dataVerifyTaskService;


    /**
     * Because rollbackFor is Exception, any exception undoes the header and both child lists
     * together, checked exceptions included.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdata(XfsbcgdyjDTO dto, SysUser sysUser) {
        XfsbcgdYjXmxx xmxx = dto.getXmxx();
        // The name lookup runs on both paths, and its result feeds the duplicate-name check.
        XfsbcgdYjXmxx yjXmxx = xmxxService.findByName(xmxx.getName());
        // A blank id marks a new record. It gets a running number for the user's xzqdm and type
        // YJ, that xzqdm, and the current time.
        if (StringUtils.isEmpty(xmxx.getId())) {
            ExceptionCustomUtil.isNotNull(yjXmxx, "项目名称已存在！");
            xmxx.setYjbh(sidService.generateLsh(sysUser.getXzqdm(), EnumLshType.YJ));
            xmxx.setXzqdm(sysUser.getXzqdm());
            xmxx.setCreateTime(new Date());
        } else {
            // On update the name check runs only if the name changed, so a record can be saved
            // again under its own name.
            XfsbcgdYjXmxx oldXmxx = xmxxService.findById(xmxx.getId());
            if (!oldXmxx.getName().equals(xmxx.getName())) {
                ExceptionCustomUtil.isNotNull(yjXmxx, "项目名称已存在！");
            }
        }
        // Children are saved after the header so they can take the id it returns, which is new on
        // insert.
        String id = xmxxService.saveOrupdate(xmxx);
        // A null list leaves stored children as they are. A non-null list is handed to saveCover
        // with the header id.
        if (dto.getXmfwList() != null) {
            dto.getXmfwList().forEach(f -> f.setXmid(id));
            xmfwService.saveCover(dto.getXmfwList(), id);
        }
        if (dto.getXzgdfwList() != null) {
            dto.getXzgdfwList().forEach(f -> f.setXmid(id));
            xzgdfwService.saveCover(dto.getXzgdfwList(), id);
        }
        return id;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteById(String id) {
        // Removes the header, both child sets and the verification tasks by the same id. The
        // transaction undoes all of them if one step fails.
        xmxxService.deleteById(id);
        xmfwService.deleteByPid(id);
        xzgdfwService.deleteByPid(id);
        verifyTaskService.deleteByPid(id);
    }


    @Override
    public XfsbcgdyjDTO detailById(String id) {
        // Builds the DTO from three lookups by the same id. dataVerifyManage reads its data
        // through this method.
        XfsbcgdyjDTO dto = new XfsbcgdyjDTO();
        dto.setXmxx(xmxxService.findById(id));
        dto.setXmfwList(xmfwService.findByPid(id));
        dto.setXzgdfwList(xzgdfwService.findByPid(id));
        return dto;
    }

    @Override
    public Page<XfsbcgdYjXmxx> queryPage(String yjbh, String name, Integer status, Integer ruleStatus, String xzqdm, Integer page, Integer size) {

        return xmxxService.queryPage(yjbh, name, status, ruleStatus, xzqdm, page, size);

    }

    @Override
    public void dataVerify(String ids) {
        // e.g. "a,b" checks a, then b. Each id runs in its own call, and an exception stops the
        // loop, so later ids are not started.
        ArrayList<String> idList = new ArrayList<>(Arrays.asList(ids.split(",")));

        for (String id : idList) {
            dataVerifyManage(id);
        }
    }

    @Override
    public Long queryTotal(String xzqdm) {
        return xmxxService.queryTotal(xzqdm);
    }

    @Override
    public void verifyManage(VerifyTask verifyTask) {

        // 找到对应预检记录，记录质检状态
        XfsbcgdYjXmxx xmxx = xmxxService.findById(verifyTask.getPid());
        log.info("XfsbcgdYjManageServiceImpl.verifyManage,修改预检状态和规则状态,verifyTask:" + verifyTask.toString() + ";yjXmxx:" + xmxx.toString());
        // Status and rule status are first copied from the task and then adjusted below.
        xmxx.setStatus(verifyTask.getStatus());
        xmxx.setRuleStatus(verifyTask.getRuleStatus());
        // Status 500 clears the rule status instead of keeping the task's value.
        if (verifyTask.getStatus() == 500) {
            xmxx.setRuleStatus(null);
        } else {
            try {
                // Only status 1 reads the rule results. Other statuses keep the rule status copied
                // from the task.
                if (verifyTask.getStatus() == 1) {
                    List<JSONObject> array = dataVerifyTaskService.queryResult(xmxx.getId(), XmxxType.CY.type, null, null, null);

                    log.info("XfsbcgdYjManageServiceImpl.verifyManage.queryResult,array:" + array.toString());

                    // e.g. an item with ruleItem.type 2 and ruleInfo.result false sets the flag. A
                    // result of true or null, a missing ruleItem or ruleInfo, or another type
                    // leaves it unset.
                    boolean flag = array.stream().anyMatch(f -> {
                        JSONObject ruleItem = f.getJSONObject("ruleItem");
                        JSONObject ruleInfo = f.getJSONObject("ruleInfo");
                        if (ruleItem == null || ruleInfo == null) {
                            return false;
                        }
                        Integer type = ruleItem.getInteger("type");
                        Boolean result = ruleInfo.getBoolean("result");

                        return type == 2 && result != null && !result;
                    });
                    log.info("XfsbcgdYjManageServiceImpl.verifyManage.flag1:" + flag);
                    if (flag) {
                        xmxx.setRuleStatus(3);
                    }

                    log.info("XfsbcgdYjManageServiceImpl.verifyManage.flag2:" + flag);
                }
            } catch (Exception e) {
                // A failed result query is logged and swallowed, so the record is still saved with
                // the task's rule status.
                log.error("XfsbcgdYjManageServiceImpl.verifyManage.queryResult,error:" + e.getMessage());
                e.printStackTrace();
            }
        }

        log.info("XfsbcgdYjManageServiceImpl.verifyManage.updateYjmx,before:" + xmxx.toString());
        // The record is saved in every case, including status 500 and after a caught error.
        xmxxService.update(xmxx);
        log.info("XfsbcgdYjManageServiceImpl.verifyManage.updateYjmx,after:" + xmxx.toString());
    }


    /**
     * 数据质检
     *
     * @param id
     */
    private void dataVerifyManage(String id) {
        // 获取数据集
        XfsbcgdyjDTO detail = detailById(id);
        // 获取详情传参
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        TaskXmxxDTO xxmx = new TaskXmxxDTO();
        // lxsj is xmnf formatted as year-month-day with dashes. xmlx marks the task as the CY
        // type, which queryResult also uses later.
        xxmx.setLxsj(sdf.format(detail.getXmxx().getXmnf()));
        xxmx.setXmlx(XmxxType.CY.type);
        // Each Xmfw row becomes a block with its geometry as WKT and the shared dk_id "1". The
        // shape entry is removed from the attributes because the geometry already travels as WKT,
        // and isAnalysis false and xmdklx "xmq" are added.
        List<TaskBlockDTO> xmq = detail.getXmfwList().stream().map(m -> {
            TaskBlockDTO dto = new TaskBlockDTO();
            dto.setWkt(m.getShape().toText());
            dto.setDk_id("1");
            Map<String, Object> map1 = BeanUtil.beanToMap(m);
            map1.put("isAnalysis", false);
            map1.put("xmdklx", "xmq");
            map1.remove("shape");
            dto.setAttributes(map1);
            return dto;
        }).collect(Collectors.toList());

        // Each Xzgdfw row gets a random UUID as dk_id, which keeps these blocks apart from each
        // other and from the "1" blocks. Its attributes get isImage false.
        List<TaskBlockDTO> gdfw = detail.getXzgdfwList().stream().map(m -> {
            TaskBlockDTO dto = new TaskBlockDTO();
            dto.setWkt(m.getShape().toText());
            dto.setDk_id(UUID.randomUUID().toString());

            Map<String, Object> map1 = BeanUtil.beanToMap(m);
            map1.put("isImage", false);
            map1.remove("shape");
            dto.setAttributes(map1);
            return dto;
        }).collect(Collectors.toList());

        // The combined list holds the project blocks first, then the range blocks.
        xmq.addAll(gdfw);

        // 记录此预检规则信息
        Map<String, Object> map = BeanUtil.beanToMap(xxmx);
        // The runtime class name is stored as customClass on the VerifyTask, next to the record id
        // as pid.
        Class<? extends XfsbcgdYjManageServiceImpl> aClass = this.getClass();


        HashMap<String, Object> fxfwParamMap = new HashMap<>();
        fxfwParamMap.put("areaType", yjAreaCalculation);

        // 启动质检
        dataVerifyTaskService.createTask(map, xmq, null, serviceName,
                VerifyTask.builder().pid(id).type(XmxxType.CY.type).customClass(aClass.getName())
                        .build()
        );

        // 记录质检状态
        detail.getXmxx().setStatus(0);
        // Together with status 0 above, this clears any earlier rule status once the task is
        // created. verifyManage writes the new values later.
        detail.getXmxx().setRuleStatus(null);
        xmxxService.update(detail.getXmxx());
    }

}
