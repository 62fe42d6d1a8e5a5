/*
 * Manages acceptance records for supplementary-farmland projects. It saves a project together with
 * its project ranges, farmland plots and attachments, deletes and loads them as one unit, pages
 * summary rows, and exports shapefile zips. notify routes workflow events by tag: "cy" builds a
 * data-verification task, "wy" starts field-check generation, and an event with no tag writes
 * approved plots into the indicator store. verifyManage takes a finished VerifyTask and passes or
 * refuses the project. The shapefile exports write into a temp directory from TempFileUtil, check
 * that every name-derived path stays inside it, then zip it.
 */
package com.garralin.zbph.biz.service.xfsbcgdys.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.excel.util.IoUtils;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.EnumLshType;
import com.garralin.zbph.biz.constant.base.XmxxType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputMethod;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKInputType;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKType;
import com.garralin.zbph.biz.dao.xfsbcgdys.XfsbcgdYsXzgdfwBxtRepository;
import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.base.BaseCheckDetail;
import com.garralin.zbph.biz.domain.base.BaseFile;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmfw;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXzgdfw;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXzgdfwBxt;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKDKDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKInputDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKSpatialDetail;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.base.TaskXmxxDTO;
import com.garralin.zbph.biz.dto.wyhc.BusinessPushDTO;
import com.garralin.zbph.biz.dto.xfsbcgdys.OverviewYsDTO;
import com.garralin.zbph.biz.dto.xfsbcgdys.XfsbcgdysDTO;
import com.garralin.zbph.biz.dto.zbkmanager.ZBKInputDTO;
import com.garralin.zbph.biz.service.base.BaseCheckService;
import com.garralin.zbph.biz.service.base.BaseFileService;
import com.garralin.zbph.biz.service.base.BaseLshService;
import com.garralin.zbph.biz.service.base.DataVerifyTaskService;
import com.garralin.zbph.biz.service.base.ProcessInstanceService;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.wyhc.BusinessVerifyPushService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsManageService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXmfwService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXmxxService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXzgdfwService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKDKDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKManagerService;
import com.garralin.zbph.biz.service.zgck.ZgckBcgdDkDetailService;
import com.garralin.zbph.biz.supoort.EasyShpUtil;
import com.garralin.zbph.biz.supoort.ExceptionCustomUtil;
import com.garralin.zbph.biz.supoort.PFWHUtil;
import com.garralin.zbph.biz.supoort.TempFileUtil;
import com.garralin.zbph.sys.domain.SimpleRole;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.RegionService;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import jodd.io.FileUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Typed to the acceptance DTO, master entity and master service. The master service is also
 * injected below and used directly by most methods.
 */
@Service
public class XfsbcgdYsManageServiceImpl extends AbstractXmxxManagerServiceImpl<XfsbcgdysDTO, XfsbcgdYsXmxx, XfsbcgdYsXmxxService>
        implements XfsbcgdYsManageService{
    /**
     * Service name handed to DataVerifyTaskService.createTask in dataVerify. It falls back to
     * GDZBPH_YS when the property is absent.
     */
    @Value("${project.fxfw.service.ys:GDZBPH_YS}")
    private String serviceName;

    /**
     * Sent as the "areaType" entry of the analysis parameters in dataVerify. It defaults to
     * TerranArea.
     */
    @Value("${project.fxfw.areaCalculation.ys:TerranArea}")
    private String ysAreaCalculation;

    @Autowired
    private XfsbcgdYsXmxxService xmxxService;

    @Autowired
    private XfsbcgdYsXmfwService xmfwService;

    @Autowired
    private XfsbcgdYsXzgdfwService xzgdfwService;

    @Autowired
    private ProcessInstanceService processInstanceService;

    @Autowired
    private BaseFileService baseFileService;

    @Autowired
    private BaseCheckService baseCheckService;

    @Autowired
    private DataVerifyTaskService dataVerifyTaskService;

    @Autowired
    private ZBKManagerService zbkManagerService;

    /**
     * Generates the acceptance serial number (lsh) in saveOrUpdate, from the user's region code,
     * the serial type and the acceptance date.
     */
    @Autowired
    private BaseLshService sidService;

    @Autowired
    private ZBKDKDetailService zbkdkDetailService;

    @Autowired
    private ZgckBcgdDkDetailService zgckBcgdDkDetailService;

    @Autowired
    private BusinessVerifyPushService businessVerifyPushService;

    /**
     * Read only by exportShpForBxt, which loads the plot rows for each listed project by xmid.
     */
    @Autowired
    private XfsbcgdYsXzgdfwBxtRepository xfsbcgdYsXzgdfwBxtRepository;

    @Autowired
    private RegionService regionService;

    /**
     * Hands the master service to the generic superclass.
     */
    public XfsbcgdYsManageServiceImpl(XfsbcgdYsXmxxService service) {
        super(service);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String saveOrUpdate(XfsbcgdysDTO dto, SysUser user) {
        // 1.项目信息
        XfsbcgdYsXmxx xmxx = dto.getXmxx();
        // The approval-number check runs only when the configuration flag is on. It validates pfwh
        // against the year of the approval date, and an invalid result aborts the save with the
        // validator's message.
        if (ConfigConstant.PfwhConfig.verify) {
            PFWHUtil.ValidationResult validationResult = PFWHUtil.validate(xmxx.getPfwh(), DateUtil.year(xmxx.getPfrq()));
            if (!validationResult.isValid()) {
                throw new RuntimeException(validationResult.getMessage());
            }
        }
        xmxx.setUpdateDate(DateUtil.now());
        // Looks up an existing record by the incoming name. The duplicate-name checks below use
        // this result.
        XfsbcgdYsXmxx xfsbcgdYsXmxx = xmxxService.findByName(xmxx.getXmmc());
        // A type value that EnumLshType does not recognise falls back to BCGDYS_Q, so the serial
        // generator always gets a type.
        EnumLshType enumLshType = EnumLshType.fromValue(xmxx.getType());
        if (enumLshType == null) {
            enumLshType = EnumLshType.BCGDYS_Q;
        }
        // An empty xmid means a new project. The name clash is checked first, and only then is a
        // fresh serial number drawn.
        if (StringUtils.isEmpty(xmxx.getXmid())) {
            ExceptionCustomUtil.isNotNull(xfsbcgdYsXmxx, "项目名称已存在！");
            // 验收项目编号生成
            xmxx.setLsh(sidService.generateLsh(user.getXzqdm(), enumLshType, xmxx.getYsrq()));
        } else {
            // When editing, the name check runs only if the name has changed, so a record that
            // keeps its own name is not reported as its own duplicate.
            XfsbcgdYsXmxx ysXmxx = xmxxService.findById(xmxx.getXmid());
            if(!ysXmxx.getXmmc().equals(xmxx.getXmmc())) {
                ExceptionCustomUtil.isNotNull(xfsbcgdYsXmxx, "项目名称已存在！");
            }
            EnumLshType ysEnumLshType = EnumLshType.fromValue(ysXmxx.getType());
            // The serial number is regenerated only when the type changes or the acceptance date
            // moves into another year. Otherwise the stored lsh is kept.
            if(!enumLshType.equals(ysEnumLshType) || ysXmxx.getYsrq().getYear() != xmxx.getYsrq().getYear()) {
                // 修改验收项目编号
                xmxx.setLsh(sidService.generateLsh(user.getXzqdm(), enumLshType, xmxx.getYsrq()));
            }
        }

        // 存在未保存过的补充耕地范围时重置无异标记
        if (dto.getXzgdfwList() != null && dto.getXzgdfwList().stream().anyMatch(f -> StringUtils.isEmpty(f.getId()))) {
            // Any plot without an id is new, and the no-difference flag is cleared. generateFhkGty
            // later reads this flag to decide whether reuse can force a pass.
            xmxx.setIswy(0.0);
        }

        // The child loops below read xmxx.getXmid() and getLsh() after this call, so this save
        // must come before them.
        xmxxService.saveOrUpdate(xmxx, user);

        // 2.项目范围
        if (dto.getXmfwList() != null) {
            // Stamps each project range with the project's id, region, name and serial number
            // before saving, so the range rows carry the master's current values.
            dto.getXmfwList().stream().forEach(f -> {
                f.setXmid(xmxx.getXmid());
                f.setXzqdm(xmxx.getXmXzqdm());
                f.setXzqmc(xmxx.getXmXzqmc());
                f.setJbxxXmmc(xmxx.getXmmc());
                f.setJbxxXzqdm(xmxx.getXmXzqdm());
                f.setJbxxXzqmc(xmxx.getXmXzqmc());
                f.setYsXmbh(xmxx.getLsh());
            });
            // A null list leaves the ranges untouched. A non-null list is passed whole to
            // saveCover.
            xmfwService.saveCover(dto.getXmfwList());
        }


        // 3.新增补充耕地范围
        if (dto.getXzgdfwList() != null) {
            // The plots get the same stamping as the ranges but without the jbxx region fields.
            dto.getXzgdfwList().stream().forEach(f -> {
                f.setXmid(xmxx.getXmid());
                f.setXzqdm(xmxx.getXmXzqdm());
                f.setXzqmc(xmxx.getXmXzqmc());
                f.setJbxxXmmc(xmxx.getXmmc());
                f.setYsXmbh(xmxx.getLsh());
            });
            xzgdfwService.saveCover(dto.getXzgdfwList());
        }
        // 4.文件
        if (dto.getFjList() != null) {
            // Only files without an id are linked to this project and passed to fileManage. Files
            // that already have an id are skipped there, but they are still part of the list
            // handed to saveCover.
            for(BaseFile file:dto.getFjList()){
                if(StringUtils.isNotBlank(file.getId())){
                    continue;
                }
                file.setRelationId(xmxx.getXmid());
                baseFileService.fileManage(file, user);
            }
            baseFileService.saveCover(dto.getFjList());
        }
        // Returns the id of the master, which for a new project is the value it holds after the
        // save.
        return dto.getXmxx().getXmid();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByXmid(String id) {

        // The master is loaded first because its processId is needed to delete the check records.
        // Deleting the master last keeps that value reachable for the steps before it.
        XfsbcgdYsXmxx xmxx = xmxxService.findById(id);
        baseCheckService.deleteByProcessId(xmxx.getProcessId());
        xmfwService.deleteByPid(id);
        xzgdfwService.deleteByPid(id);
        dataVerifyTaskService.deleteByPid(id);
        xmxxService.deleteByXmid(id);

    }

    @Override
    public XfsbcgdysDTO detailByXmid(String id) {

        // Assembles the master, ranges, plots, attachments and check details into one DTO.
        // dataVerify and generateFhkGty also use it.
        XfsbcgdysDTO dto = new XfsbcgdysDTO();
        XfsbcgdYsXmxx xmxx = xmxxService.findById(id);
        List<XfsbcgdYsXmfw> xmfws = xmfwService.findByPid(id);
        List<XfsbcgdYsXzgdfw> xzgdfws = xzgdfwService.findByPid(id);
        List<BaseFile> baseFileList = baseFileService.findByRelationId(id);
        // Check details are keyed by the workflow process id, not by xmid.
        List<BaseCheckDetail> checkDetails = baseCheckService.findByProcessId(xmxx.getProcessId());

        dto.setXmxx(xmxx);
        dto.setXmfwList(xmfws);
        dto.setXzgdfwList(xzgdfws);
        dto.setFjList(baseFileList);
        dto.setCheckList(checkDetails);
        return dto;
    }

    @Override
    public void verifyManage(VerifyTask verifyTask) {
        Integer status = verifyTask.getStatus();
        String pid = verifyTask.getPid();
        XfsbcgdYsXmxx xmxx = xmxxService.findById(pid);
        Integer ruleStatus = verifyTask.getRuleStatus();
        // The pass or refuse is recorded under a synthetic system user that holds the current
        // workflow step's role.
        SysUser sysUser = getUser(xmxx.getXzqdm(), "数据校验-系统", xmxx.getProcessId());
        if (status == 200 && ruleStatus == 1) {
            // Splitting a single xmid on "," yields a one-element list, which matches the
            // list-based pass API.
            xmxxService.pass(Arrays.asList(xmxx.getXmid().split(",")), sysUser, "数据查验通过", "", "", null);
        } else {
            xmxxService.refuse(Arrays.asList(xmxx.getXmid().split(",")), sysUser, "数据查验不通过", "", "", null);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void notify(ProcessTaskEvent event) {
        XfsbcgdYsXmxx xmxx = xmxxService.findByProcessId(event.getInstance().getId());
        String tag = event.getTag();
        if (tag == null) {
            // 流程结束成果入库
            inputZbk(event);
            return;
        }
        JSONObject object = JSONObject.parseObject(tag);
        String type = object.getString("type");
        if ("wy".equals(type)) {
            // "isReuse" is read from the tag JSON and decides in generateFhkGty whether a record
            // still flagged no-difference is force-passed.
            Boolean isReuse = object.getBoolean("isReuse");
            // 无异提交，生成复核勘验图
            generateFhkGty(xmxx.getXmid(), event.getSysUser(), isReuse);
        } else if ("cy".equals(type)) {
            // 数据查验
            dataVerify(xmxx.getXmid());
        }

    }

    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        // Events are handled one at a time in list order through the single-event notify.
        processTaskEvent.forEach(f -> {
            notify(f);
        });
    }

    @Override
    public Page<OverviewYsDTO> overviews(String filterParam, String sortParam, int page, int rows) {
        // The null argument is passed through to findPageByFilter alongside the filter, sort and
        // paging values.
        Page<XfsbcgdYsXmxx> pages = xmxxService.findPageByFilter(filterParam, sortParam,null, page, rows);
        List<XfsbcgdYsXmxx> xmxxList = pages.getContent();

        if (!xmxxList.isEmpty()) {
            // The page's project numbers drive two batch lookups, so each summary row needs no
            // extra query.
            List<String> xmbhs = xmxxList.stream().map(m -> m.getXmbh()).collect(Collectors.toList());
            // 该项目下入库情况
            List<ZBKDKDetail> details = zbkdkDetailService.sumListByXmbhs(xmbhs);
            // Collectors.toMap requires at most one summed row per xmbh. A duplicate key makes it
            // throw IllegalStateException.
            Map<String, ZBKDKDetail> detailMap = details.stream().collect(Collectors.toMap(ZBKDKDetail::getXmbh, Function.identity()));

            // 填报认定为已改重项目数量
            Map<String, Integer> countMap = zgckBcgdDkDetailService.countByXmbhs(xmbhs);
            List<OverviewYsDTO> list = xmxxList.stream().map(m -> {
                OverviewYsDTO dto = new OverviewYsDTO();
                dto.setXmid(m.getXmid());
                dto.setXmbh(m.getXmbh());
                dto.setXmmc(m.getXmmc());
                dto.setTime(m.getCreateDate());
                // Projects with no stored indicator rows keep the stored, used and remaining
                // quantities unset.
                ZBKDKDetail detail = detailMap.get(m.getXmbh());
                if (detail != null) {
                    dto.setRkGdsl(detail.getGdmj());
                    dto.setRkStsl(detail.getStmj());
                    dto.setYyGdsl(detail.getGdmjyy());
                    dto.setYyStsl(detail.getStmjyy());
                    dto.setSyGdsl(detail.getGdmjsy());
                    dto.setSyStsl(detail.getStmjsy());
                }
                // A project with no count entry reports 0.
                dto.setYyGgxm(countMap.get(m.getXmbh()) == null ? 0 : countMap.get(m.getXmbh()));
                return dto;
            }).collect(Collectors.toList());

            // The original pageable and total are reused, so paging metadata matches the filtered
            // query rather than the mapped list.
            Page<OverviewYsDTO> result = new PageImpl(list, pages.getPageable(), pages.getTotalElements());
            return result;
        }
        // An empty page returns an unpaged empty PageImpl, so the caller gets a total of 0 without
        // the requested page size.
        return new PageImpl(new ArrayList());
    }

    @Override
    public void exportShp(String xmid,HttpServletResponse response) {
        // Exports one project's ranges and plots as two shapefiles in a single zip, streamed to
        // the response. Both lists must be non-empty.
        List<XfsbcgdYsXmfw> lxXmfws = xmfwService.findByPid(xmid);
        List<XfsbcgdYsXzgdfw> lxXzgdfws = xzgdfwService.findByPid(xmid);
        if (lxXmfws.size() == 0 || lxXzgdfws.size() == 0) {
            throw new RuntimeException("未上传项目范围或者补充耕地范围！");
        } else {
            TempFileUtil tempFileUtil = (TempFileUtil) SpringContextUtil.getBean(TempFileUtil.class);
            File tempFile = tempFileUtil.getTempDir();
            EasyShpUtil easyShpUtil = new EasyShpUtil();
            // The name from the first range is used in every file name. That is why it is checked
            // before anything is written.
            String xmmc = lxXmfws.get(0).getJbxxXmmc();
            // Each path built from the name must resolve inside the base directory. A name such as
            // "../x" canonicalises outside it and is rejected. The zip path is the temp directory
            // path plus the name, with no separator, so it lands beside the directory and is
            // checked against the parent.
            if (!isInside(tempFile, tempFile.getPath() + File.separator + xmmc + "项目范围")
                    || !isInside(tempFile, tempFile.getPath() + File.separator + xmmc + "补充耕地范围范围")
                    || !isInside(tempFile.getAbsoluteFile().getParentFile(), tempFile.getPath() + xmmc + ".zip")) {
                throw new RuntimeException("项目名称不合法！");
            }

            try {
                easyShpUtil.write(lxXmfws, xmmc+"项目范围", tempFile.getPath());
                easyShpUtil.write(lxXzgdfws, xmmc+"补充耕地范围范围", tempFile.getPath());
                //压缩
                File zipFile = ZipUtil.zip(tempFile.getPath(), tempFile.getPath()+xmmc+".zip",Charset.forName("UTF-8"),false);
                response.setContentType("application/zip");
                response.setCharacterEncoding("utf-8");
                // The name is URL-encoded so a non-ASCII project name can sit in the
                // Content-disposition header.
                String utf8fileName = URLEncoder.encode(xmmc, "UTF-8");
                response.setHeader("Content-disposition", "attachment;filename=" + utf8fileName + ".zip");
                OutputStream myout = response.getOutputStream();
                try (InputStream input = new FileInputStream(zipFile)) {
                    // The whole zip is read into memory before it is written to the response.
                    myout.write(IoUtils.toByteArray(input));
                }
                myout.flush();
                myout.close();
                FileUtil.deleteDir(tempFile);
                FileUtil.deleteFile(tempFile.getPath()+xmmc+".zip");
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("写入shp失败");
            }
        }
    }

    @Override
    public File exportShpForBxt(List<Map<String, Object>> ysxmlist) {
        TempFileUtil tempFileUtil = (TempFileUtil) SpringContextUtil.getBean(TempFileUtil.class);
        File tempFile = tempFileUtil.getTempDir();

        if (ysxmlist.size() > 0) {
            for (Map<String, Object> ysxm : ysxmlist) {
                String xmid = ysxm.get("xmid").toString();
                String xmbh = ysxm.get("xmbh").toString();
                String lsh = ysxm.get("bxt_lsh").toString();
                List<XfsbcgdYsXzgdfwBxt> lxXzgdfwsOld = xfsbcgdYsXzgdfwBxtRepository.findByXmid(xmid);
                // A project with no plot rows aborts the whole export.
                if (lxXzgdfwsOld.size() == 0) {
                    throw new RuntimeException("未上传验收耕地地块！");
                }
                // hutool copies the rows into new objects, so the field rewrites below change the
                // copies, not the objects returned by the repository.
                List<XfsbcgdYsXzgdfwBxt> lxXzgdfws = BeanUtil.copyToList(lxXzgdfwsOld, XfsbcgdYsXzgdfwBxt.class);
                lxXzgdfws.forEach((obj) -> {
                    obj.setXtbsm(lsh);
                    obj.setSftgzlys("是");
                    obj.setSjnf("2025");
                    obj.setGdpdjbStr("3");
                    obj.setYsdm("2007010100");
                    // The plot code is xmbh followed by dkbh left-padded to six digits. For
                    // example, xmbh "A1" with dkbh 42 gives "A1000042". A dkbh that is not an
                    // integer throws NumberFormatException.
                    String tbbh = xmbh + getCodeOfSix(6, Integer.valueOf(obj.getDkbh().toString()));
                    obj.setTbbh(tbbh);
                    // "新增" (new) plots take their grade from the pre-treatment grade; every other
                    // plot takes the post-treatment grade. If the chosen value is null, gddb and
                    // gddj are left as copied.
                    if (obj.getTblx().equalsIgnoreCase("新增")) {
                        if (obj.getGzqpjzldb() != null) {
                            obj.setGddb(Integer.valueOf(obj.getGzqpjzldb()));
                            obj.setGddj(Integer.valueOf(obj.getGzqpjzldb()));
                        }
                    } else {
                        if (obj.getGzhpjzldb() != null) {
                            obj.setGddb(Integer.valueOf(obj.getGzhpjzldb()));
                            obj.setGddj(Integer.valueOf(obj.getGzhpjzldb()));
                        }
                    }
                    // The name must be derived before dlbm is overwritten, because convertDlmc
                    // reads the original value. Either order of input, code or name, ends with
                    // name in dlmc and code in dlbm.
                    obj.setDlmc(convertDlmc(obj.getDlbm()));
                    obj.setDlbm(convertDlbm(obj.getDlbm()));

                    // Areas are multiplied by 10000 and rounded to two decimals with rounding mode
                    // 4, which is HALF_UP. For example, 0.0123456 becomes 123.456 and then 123.46.
                    double bcgdmj = obj.getXzgdmj() * 10000;
                    bcgdmj = new BigDecimal(bcgdmj).setScale(2, 4).doubleValue();
                    obj.setXzgdmj(bcgdmj);
                    double tbmj = obj.getDkmj() * 10000;
                    tbmj = new BigDecimal(tbmj).setScale(2, 4).doubleValue();
                    obj.setDkmj(tbmj);

                    // 行政区名称
                    String xzqdm = obj.getXzqdm();
                    // The plot's region code is replaced by the full region name from
                    // RegionService.
                    String fullXzqmc = regionService.getFullXzqmc(xzqdm);
                    obj.setXzqmc(fullXzqmc);
                });

                EasyShpUtil easyShpUtil = new EasyShpUtil();

                try {
                    // Each project writes into its own "lsh-<lsh>" subfolder with two-decimal
                    // precision. Projects that share a serial number share that folder.
                    String lxXzgdfwsDir = tempFile.getPath() + File.separator + "lsh-" + lsh;
                    if (!new File(lxXzgdfwsDir).exists()) {
                        new File(lxXzgdfwsDir).mkdirs();
                    }
                    easyShpUtil.writeWithPrecision(lxXzgdfws, "lsh-" + lsh, lxXzgdfwsDir, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException("写入shp失败");
                }
            }
        }
        //压缩
        File zipFile = ZipUtil.zip(tempFile.getPath(), tempFile.getPath()+".zip",Charset.forName("UTF-8"),false);
        return zipFile;
    }

    /**
     * Returns true only when the canonical form of path starts with base's canonical path plus a
     * separator. Canonical forms resolve ".." and links. The appended separator stops "/tmp/a"
     * from matching "/tmp/ab". A null base or an IOException yields false.
     */
    private static boolean isInside(File base, String path) {
        if (base == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Left-pads nowNum with zeros to sort_length characters. For example, (6, 42) gives "000042".
     * A longer number makes the pad count negative, so it is returned unpadded: (6, 1234567) gives
     * "1234567".
     */
    private String getCodeOfSix(int sort_length, int nowNum) {
        StringBuilder numSb = new StringBuilder();
        int num = sort_length - String.valueOf(nowNum).length();
        for (int i = 0; i < num; i++) {
            numSb.append("0");
        }
        numSb.append(nowNum);
        return numSb.toString();
    }

    @Override
    public void exportBatchShp(String filer,HttpServletResponse response) {
        // 根据过滤条件查找项目
        List<XfsbcgdYsXmxx> list = xmxxService.findByFilter(filer);
        if(list.size()==0){
            throw new RuntimeException("未查询到数据！");
        }else{
            List<String> xmidList = list.stream().map(AbstractXmxx::getXmid).collect(Collectors.toList());
            if(xmidList.size()>0){
                TempFileUtil tempFileUtil = (TempFileUtil) SpringContextUtil.getBean(TempFileUtil.class);
                File tempFile = tempFileUtil.getTempDir();
                String rootDir = tempFile.getPath();
                try {
                    for(String xmid:xmidList){
                        //导出单个xmxx的项目信息
                        exportSingleXmxxShp(rootDir, xmid, response);
                    }
                } catch (RuntimeException e) {
                    // If any project fails, for example one missing ranges or plots, the temp
                    // directory is deleted before the error is rethrown, so no partial export is
                    // zipped.
                    cn.hutool.core.io.FileUtil.del(tempFile);
                    throw e;
                }

                try {
                    // 获取当前日期和时分秒
                    String dateStr = DateUtil.format(new Date(), "yyyyMMddHHmmss");
                    String exportFileName = "立项导出_" + dateStr;

                    //压缩
                    File zipFile = ZipUtil.zip(tempFile.getPath(), tempFile.getPath() + exportFileName + ".zip", Charset.forName("UTF-8"), false);
                    response.setContentType("application/zip");
                    response.setCharacterEncoding("utf-8");
                    String utf8fileName = URLEncoder.encode(exportFileName, "UTF-8");
                    response.setHeader("Content-disposition", "attachment;filename=" + utf8fileName + ".zip");
                    try {
                        OutputStream myout = response.getOutputStream();
                        try (InputStream input = new FileInputStream(zipFile)) {
                            myout.write(IoUtils.toByteArray(input));
                        }
                        myout.flush();
                        myout.close();
                    } finally {
                        FileUtil.deleteDir(tempFile);
                        FileUtil.deleteFile(tempFile.getPath() + exportFileName + ".zip");
                    }
                }catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException("写入shp失败");
                }
            }
        }
    }

    /**
     * Writes one project's two shapefiles into exportRootDir/<name>. It throws when either list is
     * empty, so exportBatchShp can clean up and stop.
     */
    private void exportSingleXmxxShp(String exportRootDir,String xmid,HttpServletResponse response) {
        //查询项目范围
        List<XfsbcgdYsXmfw> lxXmfws = xmfwService.findByPid(xmid);
        //查询补充耕地范围
        List<XfsbcgdYsXzgdfw> lxXzgdfws = xzgdfwService.findByPid(xmid);
        if (lxXmfws.size() == 0 || lxXzgdfws.size() == 0) {
            throw new RuntimeException("未上传项目范围或者补充耕地范围！");
        } else {
            EasyShpUtil easyShpUtil = new EasyShpUtil();
            String xmmc = lxXmfws.get(0).getJbxxXmmc();
            String xmxxDir = exportRootDir + File.separator + xmmc;
            File rootDirFile = new File(exportRootDir);
            // The project folder and both layer paths are each checked against the export root
            // before the folder is created.
            if (!isInside(rootDirFile, xmxxDir)
                    || !isInside(rootDirFile, xmxxDir + File.separator + xmmc + "项目范围")
                    || !isInside(rootDirFile, xmxxDir + File.separator + xmmc + "补充耕地范围")) {
                throw new RuntimeException("项目名称不合法！");
            }

            // 检查目录是否存在
            if (!new File(xmxxDir).exists()) {
                new File(xmxxDir).mkdirs();
            }

            try {
                //导出项目范围
                easyShpUtil.write(lxXmfws, xmmc + "项目范围", xmxxDir);
                //导出补充耕地范围
                easyShpUtil.write(lxXzgdfws, xmmc + "补充耕地范围", xmxxDir);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("写入shp失败");
            }
        }
    }

    /**
     * Maps the three land-type codes 0101, 0102 and 0103 to their names, and passes those names
     * through unchanged. Any other value is returned as is, and a null throws
     * NullPointerException, as a switch on a String does.
     */
    private String convertDlmc(String dlbm) {
        String dlmc = "";
        switch (dlbm) {
            case "0101":
                dlmc = "水田";
                break;
            case "0102":
                dlmc = "水浇地";
                break;
            case "0103":
                dlmc = "旱地";
                break;
            case "水田":
                dlmc = "水田";
                break;
            case "水浇地":
                dlmc = "水浇地";
                break;
            case "旱地":
                dlmc = "旱地";
                break;
            default:
                dlmc = dlbm;
                break;
        }
        return dlmc;
    }

    /**
     * The inverse of convertDlmc: codes pass through and the three names map to 0101, 0102 and
     * 0103. Any other value is returned unchanged.
     */
    private String convertDlbm(String dlbm) {
        String newDlbm = "";
        switch (dlbm) {
            case "0101":
                newDlbm = "0101";
                break;
            case "0102":
                newDlbm = "0102";
                break;
            case "0103":
                newDlbm = "0103";
                break;
            case "水田":
                newDlbm = "0101";
                break;
            case "水浇地":
                newDlbm = "0102";
                break;
            case "旱地":
                newDlbm = "0103";
                break;
            default:
                newDlbm = dlbm;
                break;
        }
        return newDlbm;
    }

    /**
     * Creates an asynchronous verification task for a project. Its project-level fields come from
     * the master, and its blocks are the project ranges followed by the farmland plots.
     */
    public void dataVerify(String id) {
        XfsbcgdysDTO detail = detailByXmid(id);
        TaskXmxxDTO xmxx = new TaskXmxxDTO();
        xmxx.setXmlx(detail.getXmxx().getType());
        xmxx.setXmjszgm(detail.getXmxx().getYszgm());
        SimpleDateFormat sbf = new SimpleDateFormat("yyyy-MM-dd");
        // Dates are sent as yyyy-MM-dd strings, and a missing date stays null rather than failing.
        xmxx.setLxsj(detail.getXmxx().getPfrq()==null?null:sbf.format(detail.getXmxx().getPfrq()));
        xmxx.setYssj(detail.getXmxx().getYsrq()==null?null:sbf.format(detail.getXmxx().getYsrq()));
        xmxx.setXzgdmj(detail.getXmxx().getBcgdmj());
        xmxx.setXzstmj(detail.getXmxx().getBcstmj());
        xmxx.setXzsjdmj(detail.getXmxx().getBcsjdmj());
        xmxx.setTzgzgdmj(detail.getXmxx().getTzgzgdmj());
        xmxx.setTzgzstmj(detail.getXmxx().getTzgzstmj());

        xmxx.setRk_bcgdmj(detail.getXmxx().getRkbcgdmj());
        xmxx.setRk_jzgdmj(detail.getXmxx().getRkjzgdmj());
        xmxx.setRk_bcstmj(detail.getXmxx().getRkbcstmj());
        xmxx.setRk_jzstmj(detail.getXmxx().getRkjzstmj());
        xmxx.setRk_bcsjdmj(detail.getXmxx().getRkbcsjdmj());
        xmxx.setRk_jzsjdmj(detail.getXmxx().getRkjzsjdmj());
        xmxx.setRk_bcgdpjzldb(detail.getXmxx().getRkbcgdpjzldb());
        xmxx.setRk_tzgzgdmj(detail.getXmxx().getRktzgzgdmj());
        xmxx.setRk_tzgzstmj(detail.getXmxx().getRktzgzstmj());
        xmxx.setRk_gzqgdzldb(detail.getXmxx().getRktzgzqzldb());
        xmxx.setRk_gzhgdzldb(detail.getXmxx().getRktzgzhzldb());
        xmxx.setRk_tzjzgdmj(detail.getXmxx().getTzjzgdmj());
        xmxx.setRk_tzjzstmj(detail.getXmxx().getTzjzstmj());
        // Every project-range block shares dk_id "1" and is tagged xmdklx "xmq" with isAnalysis
        // false. Geometry travels as WKT, so "shape" is removed from the attribute map.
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
        // Each plot block gets a random UUID as dk_id and isImage false, so plots stay distinct in
        // the task.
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
        // Plots are appended after the ranges, so the task receives one combined block list.
        xmq.addAll(gdfw);
        Map<String, Object> map = BeanUtil.beanToMap(xmxx);
        Class<? extends XfsbcgdYsManageServiceImpl> aClass = this.getClass();
        HashMap<String, Object> fxfwParamMap = new HashMap<>();
        fxfwParamMap.put("areaType", ysAreaCalculation);

        // The task records the project id as pid, the YS type and this class's name as
        // customClass. verifyManage reads the same pid from the finished task.
        dataVerifyTaskService.createTask(map, xmq,
                fxfwParamMap, serviceName,
                VerifyTask.builder()
                        .pid(id)
                        .type(XmxxType.YS.type)
                        .customClass(aClass.getName())
                        .build());
    }

    /**
     * Runs at process end. It builds one indicator-store entry per plot whose review status is
     * null or 1, then submits them all in one input call.
     */
    private void inputZbk(ProcessTaskEvent event) {
        String pid = event.getInstance().getId();
        event.getSysUser();
        XfsbcgdYsXmxx xmxx = xmxxService.findByProcessId(pid);
        List<ZBKInputDTO> zbkInputDTOS = new ArrayList<>();

        List<XfsbcgdYsXzgdfw> xzgdfws = xzgdfwService.findByPid(xmxx.getXmid());
        xzgdfws = xzgdfws.stream().filter(f -> f.getShzt() == null || f.getShzt() == 1).collect(Collectors.toList());
        for (XfsbcgdYsXzgdfw xzgdfw : xzgdfws) {
            ZBKInputDTO zbkInputDTO = new ZBKInputDTO();
            ZBKInputDetail inputDetail = new ZBKInputDetail();
            inputDetail.setZbxzqdm(xmxx.getXmXzqdm());
            inputDetail.setZbxzqmc(xmxx.getXmXzqmc());
            inputDetail.setCzxzqdm(xmxx.getXzqdm());
            inputDetail.setCzxzqmc(xmxx.getXzqmc());
            inputDetail.setCzlx(EnumZBKInputType.ZBBBRK.toValue());
            inputDetail.setZblx(EnumZBKType.XFSRKBCGDZB.toValue());
            inputDetail.setXmbh(xmxx.getXmbh());
            inputDetail.setXmmc(xmxx.getXmmc());
            inputDetail.setXmjgysrq(xmxx.getYsrq());
            inputDetail.setDate(new Date());
            inputDetail.setUserid(xmxx.getUserId());
            inputDetail.setUsername(xmxx.getUserName());
            inputDetail.setGdmj(xzgdfw.getXzgdmj());
            inputDetail.setStmj(xzgdfw.getXzstmj());
            // A missing post-treatment grade is stored as 0.
            inputDetail.setGddb(xzgdfw.getGzhpjzldb() == null ? 0 : Double.valueOf(xzgdfw.getGzhpjzldb()));
            // The plot's dlbm field holds a land-type name here: dlmc receives it raw, and dlbm
            // gets the code derived from it.
            inputDetail.setDlbm(getDlbm(xzgdfw.getDlbm()));
            inputDetail.setDlmc(xzgdfw.getDlbm());
            inputDetail.setDkbh(xzgdfw.getDkbh());
            inputDetail.setDkid(xzgdfw.getId());
            inputDetail.setDkmc(xzgdfw.getDkmc());
            inputDetail.setDkxzqdm(xzgdfw.getXzqdm());
            inputDetail.setDkxzqmc(xzgdfw.getXzqmc());
            inputDetail.setRklx(EnumZBKInputMethod.XMRK.toValue());
            // 产能指标：等别差 * 1500 * 新增耕地面积
            double lscn = 0;
            if (xzgdfw.getTblx().equalsIgnoreCase("新增")) {
                lscn = (16 - Double.valueOf(xzgdfw.getGzqpjzldb())) * 1500 * xzgdfw.getXzgdmj();
            } else {
                lscn = (Double.valueOf(xzgdfw.getGzqpjzldb()) - Double.valueOf(xzgdfw.getGzhpjzldb())) * 1500 * xzgdfw.getXzgdmj();
            }
            inputDetail.setCnzb(lscn);

            // The spatial record carries the plot geometry, its land-type name and code, and dkmj
            // as tbmj.
            ZBKSpatialDetail detail = new ZBKSpatialDetail();
            detail.setShape(xzgdfw.getShape());
            detail.setDlmc(xzgdfw.getDlbm());
            detail.setDlbm(getDlbm(detail.getDlmc()));
            detail.setTbmj(xzgdfw.getDkmj());
            zbkInputDTO.setZbkInputDetail(inputDetail);
            zbkInputDTO.setZbkSpatialDetail(detail);
            zbkInputDTOS.add(zbkInputDTO);
        }
        zbkManagerService.input(zbkInputDTOS);
    }

    private void generateFhkGty(String xmid, SysUser user, Boolean isReuse) {
        // A non-zero no-difference flag with isReuse true force-passes the project and stops. A
        // non-zero flag without reuse is reset to 0.0 before the push. A zero flag goes straight
        // to the push.
        XfsbcgdysDTO detail = detailByXmid(xmid);
        XfsbcgdYsXmxx xmxx = detail.getXmxx();
        Double iswy = xmxx.getIswy();
        if (iswy != 0.0) {
            // 成果复用强制通过
            if (isReuse) {
                xmxxService.forcePass(Arrays.asList(xmid.split(",")), user, "成果复用","", "", "");
                // 直接返回
                return;
            } else {
                // 重置无异标记
                xmxxService.updateWy(xmid, 0.0);
            }
        }
        try {
            // Any failure of the field-check push is wrapped in a RuntimeException whose message
            // starts with "外业核查失败：" (field check failed), so the workflow sees it as an error.
            businessVerifyPushService.generateStart(BusinessPushDTO.builder().xmid(xmid).type(XmxxType.YS.gtyType).build());
        } catch (Exception e) {
            throw new RuntimeException("外业核查失败："+ e);
        }

    }

    /**
     * Maps the three land-type names to 0101, 0102 and 0103 and returns any other value unchanged.
     * A null input is returned as null, because equals is called on the literals.
     */
    private String getDlbm(String dlmc) {
        if ("水田".equals(dlmc)) {
            return "0101";
        } else if ("水浇地".equals(dlmc)) {
            return "0102";
        } else if ("旱地".equals(dlmc)) {
            return "0103";
        } else {
            return dlmc;
        }
    }


    /**
     * 构造当前流程步骤角色下的系统用户
     */
    private SysUser getUser(String xzqdm, String name, String processId) {
        // The role is the first entry of the current step's related roles. The user's id, username
        // and alias are all set to the given name.
        ProcessStep processStep = processInstanceService.getCurrentStep(processId);
        SysUser sysUser = new SysUser();
        sysUser.setAlisname(name);
        sysUser.setUsername(name);
        sysUser.setXzqdm(xzqdm);
        sysUser.setId(name);
        // 角色
        Set<SimpleRole> roles = new HashSet<>();
        SimpleRole simpleRole = new SimpleRole();
        // A step whose role list is empty makes get(0) throw IndexOutOfBoundsException.
        simpleRole.setRolename((String) processStep.getRelatedRoles().get(0));
        roles.add(simpleRole);
        sysUser.setRoles(roles);
        return sysUser;
    }
}
