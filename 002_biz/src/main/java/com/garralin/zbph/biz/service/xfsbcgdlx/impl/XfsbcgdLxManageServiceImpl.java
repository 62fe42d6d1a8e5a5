/*
 * Manages one kind of project record together with its project-range polygons, new farmland
 * polygons, attachments and check details, and links them to a data-verification task and a
 * field-check push. saveOrUpdate writes the project first and then stamps its id, region, name and
 * lsh onto each child row. detailByXmid reads the same pieces back into one DTO. dataVerify turns
 * that DTO into a verification task, and verifyManage later uses the task's result to pass or
 * refuse the workflow step. notify routes workflow events either to dataVerify or to
 * generateJhkGty, and the export methods write the polygons as shapefiles into a temporary
 * directory, zip it and stream the zip to the HTTP response.
 */
package com.garralin.zbph.biz.service.xfsbcgdlx.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.excel.util.IoUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.base.metadata.service.ModelFieldsService;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.base.XmxxType;
import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.base.BaseCheckDetail;
import com.garralin.zbph.biz.domain.base.BaseFile;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmfw;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXzgdfw;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmxx;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.base.TaskXmxxDTO;
import com.garralin.zbph.biz.dto.wyhc.BusinessPushDTO;
import com.garralin.zbph.biz.dto.xfsbcgdlx.XfsbcgdlxDTO;
import com.garralin.zbph.biz.service.base.BaseCheckService;
import com.garralin.zbph.biz.service.base.BaseFileService;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.DataVerifyTaskService;
import com.garralin.zbph.biz.service.base.ProcessInstanceService;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.wyhc.BusinessVerifyPushService;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxManageService;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXmfwService;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXmxxService;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXzgdfwService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXmxxService;
import com.garralin.zbph.biz.supoort.EasyShpUtil;
import com.garralin.zbph.biz.supoort.ExceptionCustomUtil;
import com.garralin.zbph.biz.supoort.PFWHUtil;
import com.garralin.zbph.biz.supoort.TempFileUtil;
import com.garralin.zbph.sys.domain.SimpleRole;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import jodd.io.FileUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class XfsbcgdLxManageServiceImpl extends AbstractXmxxManagerServiceImpl<XfsbcgdlxDTO, XfsbcgdLxXmxx, XfsbcgdLxXmxxService> implements XfsbcgdLxManageService {
    private final static Logger log = LoggerFactory.getLogger(XfsbcgdLxManageServiceImpl.class);

    /**
     * Passed to dataVerifyTaskService.createTask as the service name; without the property it is
     * GDZBPH_LX.
     */
    @Value("${project.fxfw.service.lx:GDZBPH_LX}")
    private String serviceName;
    /**
     * Sent as the areaType entry of the parameter map in dataVerify; without the property it is
     * TerranArea.
     */
    @Value("${project.fxfw.areaCalculation.lx:TerranArea}")
    private String lxAreaCalculation;


    @Autowired
    private XfsbcgdLxXmxxService xmxxService;

    @Autowired
    private XfsbcgdLxXmfwService xmfwService;

    @Autowired
    private XfsbcgdLxXzgdfwService xzgdfwService;

    @Autowired
    private BaseFileService baseFileService;

    @Autowired
    private BusinessVerifyPushService businessVerifyPushService;

    @Autowired
    private DataVerifyTaskService dataVerifyTaskService;

    @Autowired
    private ProcessInstanceService processInstanceService;

    @Autowired
    private BaseCheckService baseCheckService;

    @Autowired
    private XfsbcgdYsXmxxService ysXmxxService;

    @Autowired
    private BaseLshService sidService;

    @Autowired
    private ModelFieldsService modelFieldsService;


    /**
     * The project service is handed to the base class here, while this class's own methods reach
     * it through the injected xmxxService field.
     */
    public XfsbcgdLxManageServiceImpl(XfsbcgdLxXmxxService service) {
        super(service);
    }


    /**
     * Saves a project with all its children in one transaction, so a failure in any child save
     * rolls back the project row as well. The project is written before its children because the
     * children are stamped with xmxx.getXmid(), which a new project arrives without and which is
     * read back after the save and returned to the caller.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdate(XfsbcgdlxDTO dto, SysUser sysUser) {
        // When the check is switched on in configuration, pfwh is validated against the year of
        // pfrq, and an invalid result aborts the save with the validator's message.
        if (ConfigConstant.PfwhConfig.verify) {
            PFWHUtil.ValidationResult validationResult = PFWHUtil.validate(dto.getXmxx().getPfwh(), DateUtil.year(dto.getXmxx().getPfrq()));
            if (!validationResult.isValid()) {
                throw new RuntimeException(validationResult.getMessage());
            }
        }
        XfsbcgdLxXmxx xmxx = dto.getXmxx();
        // 更新时间
        xmxx.setUpdateDate(DateUtil.now());
        // The name lookup is done once and reused: for a new project any match means a duplicate,
        // and for an edit a match only matters when the name was changed.
        XfsbcgdLxXmxx xfsbcgdLxXmxx = xmxxService.findByName(xmxx.getXmmc());
        if (StringUtils.isEmpty(xmxx.getXmid())) {
            // 新增项目，验证项目名称是否存在
            ExceptionCustomUtil.isNotNull(xfsbcgdLxXmxx, "项目名称已存在！");
            // A new project gets its lsh from the user's region code, the BCGDLX type and pfrq.
            xmxx.setLsh(sidService.generateLsh(sysUser.getXzqdm(), EnumLshType.BCGDLX, xmxx.getPfrq()));
        } else {
            // 项目编辑时判断项目名称是否变化
            XfsbcgdLxXmxx lxXmxx = xmxxService.findById(xmxx.getXmid());
            // Comparing the stored name with the submitted one keeps an edit with an unchanged
            // name from being rejected because the lookup found the project itself.
            if (!lxXmxx.getXmmc().equals(xmxx.getXmmc())) {
                ExceptionCustomUtil.isNotNull(xfsbcgdLxXmxx, "项目名称已存在！");
            }
            // 判断批复日期的年份是否变化
            if (lxXmxx.getPfrq().getYear() != xmxx.getPfrq().getYear()) {
                // The lsh is regenerated only when the pfrq year changes, because the date is an
                // input to generateLsh; moving pfrq to another month of the same year keeps the
                // old lsh, while moving it into the next year issues a new one.
                xmxx.setLsh(sidService.generateLsh(sysUser.getXzqdm(), EnumLshType.BCGDLX, xmxx.getPfrq()));
            }
        }
        //判断是否有新上传的新增耕地范围，如有则将iswy置为0
        if (dto.getXzgdfwList() != null && dto.getXzgdfwList().stream().anyMatch(f -> StringUtils.isEmpty(f.getId()))) {
            // A farmland polygon without an id is a new upload, so iswy is reset to 0;
            // generateJhkGty then skips the reuse shortcut and pushes the project to field
            // checking again.
            xmxx.setIswy(0.0);
        }
        xmxxService.saveOrUpdate(xmxx, sysUser);
        // 项目范围
        if (dto.getXmfwList() != null) {
            // Each project-range row is stamped with the parent's id, region code, name and lsh
            // (as YsXmbh), so rows stay consistent with the project even when its name or lsh
            // changed in this save; saveCover then stores the whole list.
            dto.getXmfwList().stream().forEach(f -> {
                f.setXmid(xmxx.getXmid());
                f.setXzqdm(xmxx.getXmXzqdm());
                f.setXzqmc(xmxx.getXmXzqmc());
                f.setJbxxXmmc(xmxx.getXmmc());
                f.setJbxxXzqdm(xmxx.getXmXzqdm());
                f.setJbxxXzqmc(xmxx.getXmXzqmc());
                f.setYsXmbh(xmxx.getLsh());
            });
            xmfwService.saveCover(dto.getXmfwList());
        }
        // 新增耕地范围
        if (dto.getXzgdfwList() != null) {
            // Farmland rows get the same stamping except for the jbxx region fields, which only
            // project-range rows receive.
            dto.getXzgdfwList().stream().forEach(f -> {
                f.setXmid(xmxx.getXmid());
                f.setXzqdm(xmxx.getXmXzqdm());
                f.setXzqmc(xmxx.getXmXzqmc());
                f.setJbxxXmmc(xmxx.getXmmc());
                f.setYsXmbh(xmxx.getLsh());
            });
            xzgdfwService.saveCover(dto.getXzgdfwList());
        }
        // 附件
        if (dto.getFjList() != null) {
            // Only attachments without an id are new: they are linked to the project and passed to
            // fileManage, while stored ones are skipped before saveCover writes the full list.
            for (BaseFile file : dto.getFjList()) {
                if (!StringUtils.isBlank(file.getId())) {
                    continue;
                }
                file.setRelationId(xmxx.getXmid());
                baseFileService.fileManage(file, sysUser);
            }
            baseFileService.saveCover(dto.getFjList());
        }

        // 返回项目id
        return xmxx.getXmid();
    }

    /**
     * 按项目ID删除项目及其关联数据
     *
     * @param id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByXmid(String id) {
        // 1. xmxx
        XfsbcgdLxXmxx xmxx = xmxxService.findById(id);

        // 校验验收表中是否存在项目，存在无法删除
        XfsbcgdYsXmxx one = ysXmxxService.findOne("Q_f_lx_code_S_EQ=" + xmxx.getXmbh());
        // The project is matched to an acceptance record by its xmbh in the lx-code filter, and a
        // linked acceptance project blocks deletion with an error naming it. Otherwise check
        // details (found by process id), project ranges, farmland ranges and verification tasks
        // are removed before the project row, so the row's process id is still readable; the
        // transaction rolls all of them back if any step throws.
        if (one != null) {
            ExceptionCustomUtil.isNotNull(one, "该项目已挂接至验收项目【" + one.getXmmc() + "】中，无法删除！");
        }

        // 2. checkDetail
        baseCheckService.deleteByProcessId(xmxx.getProcessId());
        // 3. xmfw
        xmfwService.deleteByPid(id);

        // 4. xzgdfw
        xzgdfwService.deleteByPid(id);

        // 5. dataVerifyTask
        dataVerifyTaskService.deleteByPid(id);

        // 6. delete xmxx
        xmxxService.deleteByXmid(id);
    }

    /**
     * Callback for a finished verification task whose pid is the project id. A workflow user is
     * built through getUser, and the step is passed only when status is 200 and ruleStatus is 1;
     * any other combination, such as status 200 with ruleStatus 0, refuses the step.
     */
    @Override
    public void verifyManage(VerifyTask verifyTask) {
        Integer status = verifyTask.getStatus();
        String pid = verifyTask.getPid();
        log.info("XfsbcgdLxManageServiceImpl.verifyManage 开始, verifyTask:{}", verifyTask);
        // 1、查询项目信息
        XfsbcgdLxXmxx xmxx = xmxxService.findById(pid);
        log.info("XfsbcgdLxManageServiceImpl.verifyManage 查询xmxx, xmid:{}, processId:{}, processState:{}, processStateStr:{}",
                xmxx.getXmid(), xmxx.getProcessId(), xmxx.getProcessState(), xmxx.getProcessStateStr());
        SysUser sysUser = getUser(xmxx.getXzqdm(),"数据校验-系统",xmxx.getProcessId());
        // 2、判断是否通过
        Integer ruleStatus = verifyTask.getRuleStatus();
        if (status == 200 && ruleStatus == 1) {
            log.info("XfsbcgdLxManageServiceImpl.verifyManage 数据查验通过, xmid:{}", xmxx.getXmid());
            // The id is split on commas because pass and refuse take a list; a single id gives a
            // one-element list. The verification finish time is recorded only on the passing
            // branch.
            xmxxService.pass(Arrays.asList(xmxx.getXmid().split(",")), sysUser, "数据查验通过", "", "", null);
            Date cyFinishTime = new Date();
            xmxxService.updateDataVerifyTime(xmxx.getXmid(), cyFinishTime);
        } else {
            try {
                // The current step is read here only for logging; a failure to read it is logged
                // as a warning and does not stop the refusal below.
                ProcessStep curStep = processInstanceService.getCurrentStep(xmxx.getProcessId());
                log.info("XfsbcgdLxManageServiceImpl.verifyManage 准备refuse, xmid:{}, curStep processState:{}, refusedState:{}, refusedStates:{}",
                        xmxx.getXmid(),
                        curStep == null ? "null" : curStep.getProcessState(),
                        curStep == null ? "null" : curStep.getRefusedState(),
                        curStep == null ? "null" : curStep.getRefusedStates());
            } catch (Exception e) {
                log.warn("XfsbcgdLxManageServiceImpl.verifyManage 获取curStep失败, xmid:{}, error:{}", xmxx.getXmid(), e.getMessage());
            }
            log.info("XfsbcgdLxManageServiceImpl.verifyManage 数据查验不通过, xmid:{}, status:{}, ruleStatus:{}", xmxx.getXmid(), status, ruleStatus);
            // 检测到成果不合格直接不通过
            xmxxService.refuse(Arrays.asList(xmxx.getXmid().split(",")), sysUser, "数据查验不通过", "", "", null);
        }

    }

    /**
     * Assembles the full view of one project: the project row, both polygon lists and attachments
     * keyed by the project id, and check details keyed by the project's process id.
     */
    @Override
    public XfsbcgdlxDTO detailByXmid(String id) {
        XfsbcgdlxDTO dto = new XfsbcgdlxDTO();
        XfsbcgdLxXmxx xmxx = xmxxService.findById(id);
        List<XfsbcgdLxXmfw> xmfws = xmfwService.findByPid(id);
        List<XfsbcgdLxXzgdfw> xzgdfws = xzgdfwService.findByPid(id);
        List<BaseFile> baseFileList = baseFileService.findByRelationId(id);
        List<BaseCheckDetail> checkDetails = baseCheckService.findByProcessId(xmxx.getProcessId());

        dto.setXmxx(xmxx);
        dto.setXmfwList(xmfws);
        dto.setXzgdfwList(xzgdfws);
        dto.setFjList(baseFileList);
        dto.setCheckList(checkDetails);
        return dto;
    }

    /**
     * Builds a verification task from the stored project: type, jhjszgm and the jh area fields
     * become task attributes, pfrq is formatted as yyyy-MM-dd, and both polygon lists become task
     * blocks sent with the area setting to the configured service.
     */
    @Override
    public void dataVerify(String id) {
        XfsbcgdlxDTO detail = detailByXmid(id);
        TaskXmxxDTO xxmx = new TaskXmxxDTO();
        xxmx.setXmlx(detail.getXmxx().getType());
        xxmx.setXmjszgm(detail.getXmxx().getJhjszgm());
        //格式化时间输出字符串
        SimpleDateFormat sbf = new SimpleDateFormat("yyyy-MM-dd");
        xxmx.setLxsj(sbf.format(detail.getXmxx().getPfrq()));
        xxmx.setXzgdmj(detail.getXmxx().getJhxzgdmj());
        xxmx.setXzstmj(detail.getXmxx().getJhxzstmj());
        xxmx.setXzsjdmj(detail.getXmxx().getJhxzsjdmj());
        xxmx.setTzgzgdmj(detail.getXmxx().getJhtzgzgdmj());
        xxmx.setTzgzstmj(detail.getXmxx().getJhtzgzstmj());
        //将项目范围和新增耕地范围合并为查验图斑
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
                }
        ).collect(Collectors.toList());
        // Each farmland polygon gets a random UUID as block id and isImage false, and is appended
        // after the project-range blocks in the same list.
        List<TaskBlockDTO> gdfw = detail.getXzgdfwList().stream().map(m -> {
                    TaskBlockDTO dto = new TaskBlockDTO();
                    dto.setWkt(m.getShape().toText());
                    dto.setDk_id(UUID.randomUUID().toString());
                    Map<String, Object> map1 = BeanUtil.beanToMap(m);
                    map1.put("isImage", false);
                    map1.remove("shape");
                    dto.setAttributes(map1);
                    return dto;
                }
        ).collect(Collectors.toList());
        xmq.addAll(gdfw);
        Map<String, Object> map = cn.hutool.core.bean.BeanUtil.beanToMap(xxmx);

        Class<? extends XfsbcgdLxManageServiceImpl> aClass = this.getClass();
        // 面积计算
        HashMap<String, Object> fxfwParamMap = new HashMap<>();
        fxfwParamMap.put("areaType", lxAreaCalculation);
        // The task carries the project id as pid, which verifyManage later reads to find the
        // project, together with the LX type and this class's name as customClass.
        dataVerifyTaskService.createTask(map, xmq, fxfwParamMap, serviceName, VerifyTask.builder().pid(id).type(XmxxType.LX.type).customClass(aClass.getName()).build());
    }

    /**
     * Resolves the project number to its id and returns the same view as detailByXmid.
     */
    @Override
    public XfsbcgdlxDTO detailByXmbh(String xmbh) {
        XfsbcgdLxXmxx xmxx = xmxxService.findByXmbh(xmbh);
        return this.detailByXmid(xmxx.getXmid());
    }

    /**
     * 按项目ID将项目范围和补充耕地范围导出为shp
     *
     * @param xmid
     * @param response
     */
    @Override
    public void exportShp(String xmid, HttpServletResponse response) {
        List<XfsbcgdLxXmfw> lxXmfws = xmfwService.findByPid(xmid);
        List<XfsbcgdLxXzgdfw> lxXzgdfws = xzgdfwService.findByPid(xmid);
        // Both polygon sets are required; a project missing either one cannot be exported.
        if (lxXmfws.size() == 0 || lxXzgdfws.size() == 0) {
            throw new RuntimeException("未上传项目范围或者补充耕地范围！");
        }

        TempFileUtil tempFileUtil = SpringContextUtil.getBean(TempFileUtil.class);
        File tempFile = tempFileUtil.getTempDir();
        EasyShpUtil easyShpUtil = new EasyShpUtil<>();

        // The name from the first range row names both shapefile sets and the zip, so every
        // derived path is checked first to stay inside the temporary directory.
        String xmmc = lxXmfws.get(0).getJbxxXmmc();
        File zipParent = tempFile.getAbsoluteFile().getParentFile();
        checkInsideDir(tempFile, new File(tempFile, xmmc + "项目范围"));
        checkInsideDir(tempFile, new File(tempFile, xmmc + "补充耕地范围范围"));
        // The zip path appends the name to the temp directory path without a separator; for
        // directory /tmp/t and name A it is /tmp/tA.zip, which sits beside the directory, so it is
        // checked against the parent. Being outside the directory also keeps the zip out of its
        // own contents.
        checkInsideDir(zipParent == null ? tempFile : zipParent, new File(tempFile.getPath() + xmmc + ".zip"));

        try {
            easyShpUtil.write(lxXmfws, xmmc + "项目范围", tempFile.getPath());
            easyShpUtil.write(lxXzgdfws, xmmc + "补充耕地范围范围", tempFile.getPath());

            // The whole temporary directory is zipped, so the archive holds the two shapefile sets
            // written just above.
            File zipFile = ZipUtil.zip(tempFile.getPath(), tempFile.getPath() + xmmc + ".zip", Charset.forName("UTF-8"), false);

            response.setContentType("application/zip");
            response.setCharacterEncoding("utf-8");
            // The name is URL-encoded so a non-ASCII project name survives in the
            // Content-disposition header.
            String utf8fileName = URLEncoder.encode(xmmc, "UTF-8");
            response.setHeader("Content-disposition", "attachment;filename=" + utf8fileName + ".zip");
            OutputStream myout = response.getOutputStream();
            try (InputStream input = new FileInputStream(zipFile)) {
                byte[] bt = IoUtils.toByteArray(input);
                myout.write(bt);
            }

            myout.flush();
            myout.close();
            // Cleanup of the directory and the zip follows the response write; any exception in
            // this block is rethrown as a generic shp write failure.
            FileUtil.deleteDir(tempFile);
            FileUtil.deleteFile(tempFile.getPath() + xmmc + ".zip");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("写入shp失败");
        }
    }

    /**
     * 按筛选条件批量导出项目shp
     *
     * @param response
     * @param filer
     */
    @Override
    public void exportBatchShp(String filer, HttpServletResponse response) {

        // The filter string is passed unchanged to findByFilter, and an empty result stops the
        // export before any directory is created.
        List<XfsbcgdLxXmxx> list = xmxxService.findByFilter(filer);

        if (list.size() == 0) {
            throw new RuntimeException("未查询到数据！");
        }

        List<String> xmidList = list.stream().map(AbstractXmxx::getXmid).collect(Collectors.toList());

        if (xmidList.size() > 0) {
            TempFileUtil tempFileUtil = SpringContextUtil.getBean(TempFileUtil.class);
            File tempFile = tempFileUtil.getTempDir();
            String rootDir = tempFile.getPath();

            try {
                // Each project is written into its own subfolder named after the project; one
                // project missing a polygon set aborts the whole batch, and the temporary
                // directory is deleted before the error is rethrown.
                for (String xmid : xmidList) {
                    exportSingleXmxxShp(rootDir, xmid, response);
                }
            } catch (RuntimeException e) {
                cn.hutool.core.io.FileUtil.del(tempFile);
                throw e;
            }

            try {
                // The archive name is 立项导出_ followed by the current time in yyyyMMddHHmmss form,
                // and the zip is placed beside the temp directory as in exportShp.
                String dateStr = DateUtil.format(new Date(), "yyyyMMddHHmmss");
                String exportFileName = "立项导出_" + dateStr;
                File zipFile = ZipUtil.zip(tempFile.getPath(), tempFile.getPath() + exportFileName + ".zip", Charset.forName("UTF-8"), false);

                response.setContentType("application/zip");
                response.setCharacterEncoding("utf-8");
                String utf8fileName = URLEncoder.encode(exportFileName, "UTF-8");
                response.setHeader("Content-disposition", "attachment;filename=" + utf8fileName + ".zip");
                OutputStream myout = response.getOutputStream();
                try (InputStream input = new FileInputStream(zipFile)) {
                    byte[] bt = IoUtils.toByteArray(input);
                    myout.write(bt);
                }

                myout.flush();
                myout.close();
                FileUtil.deleteDir(tempFile);
                FileUtil.deleteFile(tempFile.getPath() + exportFileName + ".zip");
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("写入shp失败");
            }
        }
    }

    /**
     * Writes one project's two shapefile sets into a folder named after the project under
     * exportRootDir, with the same both-sets rule as exportShp; it writes nothing to the response.
     */
    private void exportSingleXmxxShp(String exportRootDir, String xmid, HttpServletResponse response) {

        List<XfsbcgdLxXmfw> lxXmfws = xmfwService.findByPid(xmid);
        List<XfsbcgdLxXzgdfw> lxXzgdfws = xzgdfwService.findByPid(xmid);
        if (lxXmfws.size() == 0 || lxXzgdfws.size() == 0) {
            throw new RuntimeException("未上传项目范围或者补充耕地范围！");
        }

        EasyShpUtil easyShpUtil = new EasyShpUtil<>();

        String xmmc = lxXmfws.get(0).getJbxxXmmc();
        String xmxxDir = exportRootDir + File.separator + xmmc;
        // The project folder must stay inside the export root and both shapefile names inside the
        // project folder, so a name with separators or .. is rejected before mkdirs creates
        // anything.
        checkInsideDir(new File(exportRootDir), new File(xmxxDir));
        checkInsideDir(new File(xmxxDir), new File(xmxxDir, xmmc + "项目范围"));
        checkInsideDir(new File(xmxxDir), new File(xmxxDir, xmmc + "补充耕地范围"));
        if (!new File(xmxxDir).exists()) {
            new File(xmxxDir).mkdirs();
        }
        try {
            easyShpUtil.write(lxXmfws, xmmc + "项目范围", xmxxDir);
            easyShpUtil.write(lxXzgdfws, xmmc + "补充耕地范围", xmxxDir);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("写入shp失败");
        }
    }

    /**
     * Handles one workflow event for the project bound to the event's process instance. The tag is
     * parsed as JSON; an absent tag means the cy path, and type wy starts field checking with the
     * tag's isReuse flag. Otherwise verification starts only when the comment is null or exactly
     * 数据查验, so any other comment leaves the event without action.
     */
    @Override
    public void notify(ProcessTaskEvent event) {
        XfsbcgdLxXmxx xmxx = xmxxService.findByProcessId(event.getInstance().getId());
        String tag = event.getTag();
        JSONObject object = JSON.parseObject(tag);

        String type = object == null ? "cy" : object.getString("type");

        if ("wy".equals(type)) {
            Boolean isReuse = object.getBoolean("isReuse");
            generateJhkGty(xmxx.getXmid(), event.getSysUser(), isReuse);
        } else {
            String comemnt = event.getComemnt();
            if (comemnt == null || comemnt.equals("数据查验")) {
                dataVerify(xmxx.getXmid());
            }
        }
    }

    /**
     * Dispatches each event in list order through the single-event notify.
     */
    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        processTaskEvent.forEach(f -> notify(f));
    }

    /**
     * Sends a project to field checking. A nonzero iswy with isReuse force-passes the step as
     * result reuse and returns without pushing, while a nonzero iswy without reuse is first reset
     * to 0. When iswy is already 0, for instance after saveOrUpdate saw a new farmland upload,
     * isReuse is ignored and the push happens; a push failure is wrapped in a runtime exception.
     */
    private void generateJhkGty(String xmid, SysUser user, Boolean isReuse) {
        XfsbcgdlxDTO detail = detailByXmid(xmid);
        XfsbcgdLxXmxx xmxx = detail.getXmxx();
        Double iswy = xmxx.getIswy();

        if (iswy != 0.0) {
            // 成果复用则直接通过，否则将iswy置为0后推送外业核查
            if (isReuse) {
                xmxxService.forcePass(Arrays.asList(xmid.split(",")), user, "成果复用", "", "", "");
                return;
            } else {
                xmxxService.updateWy(xmid, 0.0);
            }

        }

        try {
            businessVerifyPushService.generateStart(BusinessPushDTO.builder().xmid(xmid).type(XmxxType.LX.gtyType).build());

        } catch (Exception e) {
            throw new RuntimeException("外业核查失败：" + e);
        }
    }
    /**
     * Builds an in-memory user for automated actions: the given name fills alias, username and id,
     * the region comes from the caller, and the single role is the first related role of the
     * process's current step, so that step must list at least one role.
     */
    private SysUser getUser(String xzqdm, String name, String processId){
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

    /**
     * Rejects a target whose canonical path does not start with the base's canonical path plus a
     * separator; for base /tmp/t, /tmp/t/A passes while /tmp/tA and /tmp/t/../x fail. Requiring
     * the separator stops a sibling such as /tmp/tA from matching on prefix alone, and an
     * IOException while resolving either path gives the same invalid-name error.
     */
    private static void checkInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                throw new RuntimeException("项目名称不合法！");
            }
        } catch (IOException e) {
            throw new RuntimeException("项目名称不合法！");
        }
    }
}
