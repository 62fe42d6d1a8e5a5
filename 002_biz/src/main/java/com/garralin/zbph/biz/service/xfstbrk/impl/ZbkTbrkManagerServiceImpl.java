/*
 * Manages one kind of detail record through upload, background import task, download, statistics,
 * shapefile export and data verification. `input` saves an upload under a dated folder and stores
 * its path in the task parameters, which `downloadDataByTaskId` later reads back to stream the
 * same file. `getStat` trims a region code and builds a filter string for the detail service's
 * aggregation. Process events reach `notify`, which can start `dataVerify`, and `verifyManage`
 * turns a finished `VerifyTask` into a pass or refuse on the record under a synthetic system user.
 */
package com.garralin.zbph.biz.service.xfstbrk.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.constant.base.ConfigConstant;
import com.garralin.zbph.biz.constant.base.EnumStatType;
import com.garralin.zbph.biz.constant.base.EnumStatusType;
import com.garralin.zbph.biz.constant.base.XmxxType;
import com.garralin.zbph.biz.dao.xfsgdtbrk.XfsgdtbrkBxtRepository;
import com.garralin.zbph.biz.domain.base.BaseTaskManage;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.biz.domain.base.VerifyTask;
import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetail;
import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetailBxt;
import com.garralin.zbph.biz.dto.base.TaskBlockDTO;
import com.garralin.zbph.biz.dto.base.TaskXmxxDTO;
import com.garralin.zbph.biz.dto.xfstbrk.TbrkInputDataCheckValidInfo;
import com.garralin.zbph.biz.dto.xfstbrk.TbrkTaskParam;
import com.garralin.zbph.biz.dto.xfstbrk.ZbkTbrkDTO;
import com.garralin.zbph.biz.service.base.BaseTaskManageService;
import com.garralin.zbph.biz.service.base.DataVerifyTaskService;
import com.garralin.zbph.biz.service.base.ProcessInstanceService;
import com.garralin.zbph.biz.service.base.impl.AbstractXmxxManagerServiceImpl;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkDetailService;
import com.garralin.zbph.biz.service.xfstbrk.ZbkTbrkManagerService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKConfigDetailService;
import com.garralin.zbph.biz.supoort.EasyExcelUtil;
import com.garralin.zbph.biz.supoort.EasyShpUtil;
import com.garralin.zbph.biz.supoort.TempFileUtil;
import com.garralin.zbph.sys.domain.SimpleRole;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ZbkTbrkManagerServiceImpl extends AbstractXmxxManagerServiceImpl<ZbkTbrkDTO, ZbkTbrkDetail, ZbkTbrkDetailService> implements ZbkTbrkManagerService {

    /**
     * Prefixed directly to a path that starts with a separator in `saveFile`, so the setting
     * should not end with a separator.
     */
    @Value("${project.uploadDir:''}")
    private String uploadPath;

    @Autowired
    private ZBKConfigDetailService zbkConfigDetailService;

    @Autowired
    private BaseTaskManageService baseTaskManageService;

    @Autowired
    XfsgdtbrkBxtRepository xfsgdtbrkBxtRepository;

    /**
     * Sent as `areaType` in the analysis parameters that `dataVerify` builds.
     */
    @Value("${project.fxfw.areaCalculation.hfgd:TerranArea}")
    private  String hfgdAreaCalculation;

    @Autowired
    private DataVerifyTaskService dataVerifyTaskService;

    /**
     * Name of the analysis service that `dataVerify` passes to `createTask`.
     */
    @Value("${project.fxfw.service.hfgd:GDZBPH_HFGD}")
    private String serviceName;
    @Autowired
    private ZbkTbrkDetailService xmxxService;
    @Autowired
    private ProcessInstanceService processInstanceService;

    public ZbkTbrkManagerServiceImpl(ZbkTbrkDetailService service) {
        super(service);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public String input(MultipartFile file, String processGroup, SysUser sysUser) throws Exception {
        String filePath = saveFile(file);
        TbrkTaskParam param=new TbrkTaskParam();
        param.setType(processGroup);
        param.setProcessGroup(processGroup);
        param.setFilePath(filePath);
        // The task parameters go to the task service as a bean map, and its returned string is
        // handed back unchanged.
        return baseTaskManageService.create(BeanUtil.beanToMap(param), sysUser);

    }

    @Override
    public void downloadDataByTaskId(String id, HttpServletResponse response) {
        BaseTaskManage info = baseTaskManageService.queryInfo(id);

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            try {

                TbrkTaskParam param = TbrkTaskParam.convertFromString(info.getParam(), TbrkTaskParam.class);
                File file = new File(param.getFilePath());

                String fileName = file.getName();

                FileInputStream fileInputStream = new FileInputStream(file);
                inputStream = new BufferedInputStream(fileInputStream);

                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);

                // Reset clears any headers or buffered content already on the response, so only
                // the attachment headers below are sent.
                response.reset();
                // The name is URL-encoded as UTF-8 so non-ASCII names survive in the header.
                // `URLEncoder` turns spaces into '+'.
                response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
                response.setHeader("Content-Length", "" + file.length());
                response.setCharacterEncoding("UTF-8");
                response.setContentType("application/octet-stream");
                outputStream = new BufferedOutputStream(response.getOutputStream());
                outputStream.write(buffer);
                outputStream.flush();
            } catch (Exception e) {
                // Any failure, including an unknown task id or a missing file, surfaces as a
                // RuntimeException carrying only the original message.
                throw new RuntimeException("文件下载异常：" + e.getMessage());
            }
        } finally {
            // Closing the buffered output stream also closes the response's output stream beneath
            // it.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }


    }

    @Override
    public void downloadLogByTaskId(String id, HttpServletResponse response) {
        BaseTaskManage info = baseTaskManageService.queryInfo(id);
        try {
            TbrkTaskParam param = TbrkTaskParam.convertFromString(info.getParam(), TbrkTaskParam.class);
            // "HH" is the 24-hour clock, so 14:05:09 and 02:05:09 give different names.
            String fileName = "数据导入日志-" + DateUtil.format(info.getCreateTime(), "yyyy-MM-dd-HH-mm-ss");
            if (EnumStatusType.SUCCESS.value.equals(info.getStatus())) {
                List<List<String>> headers = new ArrayList<>();
                headers.add(new ArrayList<String>() {{
                    add("日志信息");
                }});
                List<List<Object>> datas = new ArrayList<>();
                datas.add(new ArrayList<Object>() {{
                    add(info.getMsg());
                }});
                EasyExcelUtil.createExcel(response, fileName, headers, datas);
            } else if (EnumStatusType.FAILED.value.equals(info.getStatus())) {
                // A failure message such as "[{...},{...}]" is treated as a list of validation
                // rows for the template. Any other text is written as a single error cell.
                if (JSON.isValidArray(info.getMsg())) {
                    List<TbrkInputDataCheckValidInfo> infos = JSON.parseArray(info.getMsg(), TbrkInputDataCheckValidInfo.class);
                    // 读取模板
                    String templatePath = ConfigConstant.FileConfig.templateDir + File.separator + "图斑入库-数据导入日志.xlsx";
                    EasyExcelUtil.createExcel(response, fileName, templatePath, infos);
                } else {
                    List<List<String>> headers = new ArrayList<>();
                    headers.add(new ArrayList<String>() {{
                        add("异常信息");
                    }});
                    List<List<Object>> datas = new ArrayList<>();
                    datas.add(new ArrayList<Object>() {{
                        add(info.getMsg());
                    }});
                    EasyExcelUtil.createExcel(response, fileName, headers, datas);

                }


            }
        } catch (Exception ex) {
            // Checked exceptions from Excel writing are rethrown unchecked with the original as
            // cause.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public Map<String,Object> getStat(String xzq, String processGroup) {
        Map<String, Object> result=new HashMap<>();
        xzq=getCutXzqDm(xzq);
        ZbkTbrkDetail t = service.getDefault();
        // Trimming again here has no effect, because a trimmed code never ends in "00". A group
        // "g1" extends the filter to "Q_<field>_S_LK=3201;Q_processgroup_S_EQ=g1".
        String filterParam = String.format("Q_%s_S_LK=%s", t.getXmXzqdmFieldName(), getCutXzqDm(xzq));
        if(StrUtil.isNotBlank(processGroup)){
            filterParam=filterParam+String.format(";Q_%s_S_EQ=%s","processgroup",processGroup);
        }
        // Sums both area fields, passing "rklx" as the third argument to `stat`.
        Map<String, EnumStatType> statFields = new HashMap<>();
        statFields.put("tbdlmj", EnumStatType.Sum);
        statFields.put("totalgddj", EnumStatType.Sum);

        result.put("stat",service.stat(filterParam, statFields, "rklx"));
        result.put("threshold", zbkConfigDetailService.findByXzqdm(xzq));

        return result;

    }

    @Override
    public Map<String, Map<String,Object>> getStat(List<String> xzqdms, String processGroup){
        Map<String, Map<String,Object>> results=new HashMap<>();
        for (String xzq:xzqdms){
            results.put(xzq,getStat(xzq,processGroup));
        }
        return results;
    }

    @Override
    public List<List<String>> readExcel(MultipartFile multipartFile) {
        try {
            return EasyExcelUtil.readWithoutHead(multipartFile.getInputStream());
        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage(), exception);
        }
    }


    /**
     * Strips trailing "0000", then trailing "00", recursively until neither suffix remains.
     * "320000" gives "32", "320100" gives "3201", and "100" gives "1". A null code throws.
     */
    private String getCutXzqDm(String xzqDm) {
        if (xzqDm.endsWith("0000")) {
            xzqDm = getCutXzqDm(xzqDm.substring(0, xzqDm.length() - 4));
        } else if (xzqDm.endsWith("00")) {
            xzqDm = getCutXzqDm(xzqDm.substring(0, xzqDm.length() - 2));
        }

        return xzqDm;

    }

    /**
     * Builds `uploadPath`/tbrk/`yyyy-MM-dd`/`name` from the current day and returns that full
     * path, which `input` stores in the task parameters.
     */
    private String saveFile(MultipartFile multipartFile) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // keep only the file name so the upload cannot leave the upload directory
            String name = FileUtil.getName(multipartFile.getOriginalFilename());
            // The same UUID is inserted before every dot, so "a.b.xlsx" becomes
            // "a-<uuid>.b-<uuid>.xlsx". A name with no dot gets the UUID appended at its end.
            name = name.contains(".") ? name.replace(".", "-" + UUID.randomUUID() + ".")
                    : name + "-" + UUID.randomUUID();
            String path = File.separator + "tbrk" + File.separator + sdf.format(new Date())
                    + File.separator
                    + name;
            String filePath = uploadPath + path;

            File file = new File(filePath);
            InputStream inputStream = multipartFile.getInputStream();
            if (!FileUtil.exist(file)) {
                file = FileUtil.file(filePath);
            }
            FileUtil.writeFromStream(inputStream, file);

            return filePath;
        } catch (Exception e) {
            // Any I/O failure is rethrown with a prefixed message and no cause attached.
            throw new RuntimeException("文件处理失败：" + e.getMessage());
        }
    }

    @Override
    public File exportHfgdShpForBxt(List<Map<String, Object>> tbrkRksidList) {
        TempFileUtil tempFileUtil = SpringContextUtil.getBean(TempFileUtil.class);
        File tempFile = tempFileUtil.getTempDir();
        if(tbrkRksidList.size()>0){
            for (Map<String, Object> ysxm:tbrkRksidList){
                String rksid = ysxm.get("rksid").toString();
                String lsh = ysxm.get("bxt_lsh").toString();
                List<ZbkTbrkDetailBxt> lxXzgdfwsOld = xfsgdtbrkBxtRepository.findByRksid(rksid);
                // A single entry with no stored rows aborts the whole export, including the
                // entries already written.
                if(lxXzgdfwsOld.size() == 0) {
                    throw new RuntimeException("未上传恢复耕地图斑！");
                }
                // The edits below are applied to copies, not to the rows the repository returned.
                List<ZbkTbrkDetailBxt> lxXzgdfws = BeanUtil.copyToList(lxXzgdfwsOld, ZbkTbrkDetailBxt.class);
                lxXzgdfws.forEach(obj-> {
                    obj.setXtbsm(lsh);
                    obj.setGdlx("新增");
                    obj.setPchxmmc(obj.getTbbh());
                    obj.setSftgzlys("是");
                    if (obj.getGdpdjb() != null) {
                        obj.setGdpdjbStr(String.valueOf(obj.getGdpdjb()));
                    }
                    // The stored area is multiplied by 10000 and rounded half-up to two decimals.
                    // For example, 0.1234567 becomes 1234.567 and then 1234.57.
                    double tbdlmj = (double) obj.getTbdlmj()*10000;
                    tbdlmj = new BigDecimal(tbdlmj).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                    obj.setTbdlmj(tbdlmj);

                    double tbmj = (double) obj.getTbmj()*10000;
                    tbmj = new BigDecimal(tbmj).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                    obj.setTbmj(tbmj);

                    String tbRksid = obj.getRksid();
                    // This overwrites the `tbbh` value set above. `replaceAll` removes every "LSH"
                    // occurrence, so "LSH0007" becomes "F0007".
                    String pchxmmc = "F" + tbRksid.replaceAll("LSH","");
                    obj.setPchxmmc(pchxmmc);

                });
                EasyShpUtil<ZbkTbrkDetailBxt> easyShpUtil = new EasyShpUtil<>();
                try {
                    // The folder and the shapefile base name share "lsh-" plus the serial, so two
                    // entries with the same serial write into the same folder.
                    String lxXzgdfwsDir = tempFile.getPath() + File.separator + "lsh-" + lsh;
                    if (!new File(lxXzgdfwsDir).exists()) {
                        new File(lxXzgdfwsDir).mkdirs();
                    }
                    easyShpUtil.write(lxXzgdfws, "lsh-" + lsh, lxXzgdfwsDir);
                }catch (Exception e){
                    e.printStackTrace();
                    throw new RuntimeException("写入shp失败");
                }
            }
        }

        // Entries are stored relative to the temp directory's contents, without the directory
        // itself, and the archive is created beside it with the same name plus ".zip".
        File zipFile = ZipUtil.zip(tempFile.getPath(), tempFile.getPath() + ".zip", Charset.forName("UTF-8"), false);
        return zipFile;
    }
    @Override
    public void notify(ProcessTaskEvent event) {
        ZbkTbrkDetail xmxx = xmxxService.findByProcessId(event.getInstance().getId());
        String tag = event.getTag();
        JSONObject object = JSON.parseObject(tag);
        String type = object == null ? "cy" : object.getString("type");
        if("wy".equals(type)){
            object.getBoolean("isReuse");
        }else {
            String comemnt = event.getComemnt();
            // Verification starts only when the step comment is absent or equals "数据查验".
            if(comemnt==null||comemnt.equals("数据查验")){
                dataVerify(xmxx.getXmid());
            }
        }


    }
    @Override
    public void notify(List<ProcessTaskEvent> processTaskEvent) {
        processTaskEvent.forEach(f->notify(f));
    }

    @Override
    public void verifyManage(VerifyTask verifyTask) {
        Integer status = verifyTask.getStatus();
        String pid = verifyTask.getPid();
        ZbkTbrkDetail xmxx = xmxxService.findById(pid);
        Integer ruleStatus = verifyTask.getRuleStatus();
        SysUser sysUser = getUser(xmxx.getXzqdm(),"恢复耕地数据校验-系统",xmxx.getProcessId());
        if(status == 200&&ruleStatus ==1){
            // `xmid` is split on commas, so a comma-joined id list passes or refuses each id.
            xmxxService.pass(Arrays.asList(xmxx.getXmid().split(",")),sysUser,"数据查验通过","","",null);
        }else {
            xmxxService.refuse(Arrays.asList(xmxx.getXmid().split(",")),sysUser,"数据查验不通过","","",null);
        }
    }
    /**
     * Builds a synthetic user whose id, user name and alias all equal `name`. Its single role is
     * the first related role of the process's current step, so that step must list at least one
     * role.
     */
    private SysUser getUser(String xzqdm,String name,String processId) {
        ProcessStep processStep = processInstanceService.getCurrentStep(processId);
        SysUser sysUser=new SysUser();
        sysUser.setAlisname(name);
        sysUser.setUsername(name);
        sysUser.setXzqdm(xzqdm);
        sysUser.setId(name);
        Set<SimpleRole> roles=new HashSet<>();
        SimpleRole simpleRole=new SimpleRole();
        simpleRole.setRolename(processStep.getRelatedRoles().get(0));
        roles.add(simpleRole);
        sysUser.setRoles(roles);
        return sysUser;
    }

    public void dataVerify(String id) {
        // Builds a project summary from the record: type "F", date as `yyyy-MM-dd` from
        // `createDate`, and both scale and new cultivated area set to `tbdlmj`.
        ZbkTbrkDTO detail = detailByXmid(id);
        ZbkTbrkDetail zbkTbrkDetail = detail.getXmxx();
        TaskXmxxDTO xxmx=new TaskXmxxDTO();
        xxmx.setXmlx("F");
        xxmx.setXmjszgm(zbkTbrkDetail.getTbdlmj());
        SimpleDateFormat sbf=new SimpleDateFormat("yyyy-MM-dd");
        xxmx.setLxsj(sbf.format(zbkTbrkDetail.getCreateDate()));
        xxmx.setXzgdmj(zbkTbrkDetail.getTbdlmj());
        // `xzstmj` is set only for land class "0101". Otherwise it is left unset, while the next
        // three areas are always zero.
        if(zbkTbrkDetail.getDlbm().equals("0101")) {
            xxmx.setXzstmj(zbkTbrkDetail.getTbdlmj());
        }
        xxmx.setXzsjdmj((double) 0);
        xxmx.setTzgzgdmj((double) 0);
        xxmx.setTzgzstmj((double) 0);
        List<ZbkTbrkDetail> zbkTbrkDetailList=new ArrayList<>();
        zbkTbrkDetailList.add(zbkTbrkDetail);
        // Both block lists come from the same single record: one tagged as the project area with
        // `dk_id` "1" and excluded from analysis, and one with a random `dk_id` and `isImage`
        // false.
        List<TaskBlockDTO> xmq = zbkTbrkDetailList.stream().map(m -> {
            TaskBlockDTO dto = new TaskBlockDTO();
            dto.setWkt(m.getShape().toText());
            dto.setDk_id("1");
            Map<String, Object> map1 = BeanUtil.beanToMap(m);
            map1.put("isAnalysis", false);
            map1.put("xmdklx", "xmq");
            // Geometry travels as WKT in the block, so the shape object is dropped from the
            // attribute map.
            map1.remove("shape");
            dto.setAttributes(map1);
            return dto;
        }).collect(Collectors.toList());
        //耕地
        List<TaskBlockDTO> gdfw = zbkTbrkDetailList.stream().map(m -> {
            TaskBlockDTO dto = new TaskBlockDTO();
            dto.setWkt(m.getShape().toText());
            dto.setDk_id(UUID.randomUUID().toString());
            Map<String, Object> map1 = BeanUtil.beanToMap(m);
            map1.put("isImage", false);
            map1.remove("shape");
            dto.setAttributes(map1);
            return dto;
        }).collect(Collectors.toList());
        // Project-area blocks come first, followed by the cultivated-land blocks.
        xmq.addAll(gdfw);
        //map=>项目信息
        Map<String, Object> map = BeanUtil.beanToMap(xxmx);
        Class<? extends ZbkTbrkManagerServiceImpl> aClass = this.getClass();
        HashMap<String, Object> fxfwParamMap = new HashMap<>();
        fxfwParamMap.put("areaType", hfgdAreaCalculation);
        // The task records the record id, the HFGD type and this class's name. `verifyManage`
        // handles a `VerifyTask` carrying such a pid.
        dataVerifyTaskService.createTask(map, xmq,fxfwParamMap ,serviceName, VerifyTask.builder().pid(id).type(XmxxType.HFGD.type).customClass(aClass.getName()).build());
    }

}
