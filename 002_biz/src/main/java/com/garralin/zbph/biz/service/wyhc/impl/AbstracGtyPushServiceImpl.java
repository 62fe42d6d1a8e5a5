/*
 * Builds field-check packages for comma-separated project ids and uploads them. For each id the
 * project is looked up by type, and its blocks are fetched and turned into attribute rows by
 * running SpEL expressions from a per-type mapping. One OutCheckGty record is built for each row
 * that maps without error. The rows are written as a MultiPolygon shapefile plus a .cpg file in a
 * timestamped directory, which is zipped and renamed to .gty. The package is PUT to a temporary
 * write URL and announced with its MD5 to get an import id, which is stamped onto the records
 * before they are saved.
 */
package com.garralin.zbph.biz.service.wyhc.impl;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.sys.support.Md5Utils;
import com.garralin.zbph.biz.constant.base.XmxxType;
import com.garralin.zbph.biz.dao.base.OutCheckGtyDao;
import com.garralin.zbph.biz.domain.base.BaseXmxx;
import com.garralin.zbph.biz.domain.base.OutCheckGty;
import com.garralin.zbph.biz.dto.wyhc.BusinessPushDTO;
import com.garralin.zbph.biz.service.wyhc.GtyFieldMappingProperties;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXmxxService;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXzgdfwService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXmxxService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXzgdfwService;
import com.garralin.zbph.biz.supoort.GtyGWApiUtil;
import com.garralin.zbph.sys.support.HttpsUtil;
import com.garralin.zbph.sys.support.ShapeUtil;
import com.garralin.zbph.sys.support.Zip4jUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 抽象GTY推送服务实现类
 * 用于处理外业核查包的生成和推送
 */
@Component
public abstract class AbstracGtyPushServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(AbstracGtyPushServiceImpl.class);

    // ==================== 常量定义 ====================
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /**
     * Both the shapefile and its .cpg companion share the XZGDFW base name, which is how shapefile
     * readers pair a code-page file with its data.
     */
    private static final String SHAPE_FILE_NAME = "XZGDFW.shp";
    private static final String CPG_FILE_NAME = "XZGDFW.cpg";
    private static final String ENCODING_UTF8 = "UTF-8";
    private static final String GEOMETRY_TYPE = "MultiPolygon";
    private static final String WKT_FIELD = "WKT";
    private static final String DEFAULT_SOURCE = "gty";
    private static final int DEFAULT_STATE = 1;
    private static final String HTTPS_PROTOCOL = "https";
    private static final String HTTP_METHOD_PUT = "PUT";
    private static final String GTY_EXTENSION = ".gty";
    private static final String ZIP_EXTENSION = ".zip";

    // ==================== 依赖注入 ====================
    @Value("${project.gty.dir:''}")
    protected String gtyDir;

    @Autowired
    protected XfsbcgdLxXmxxService lxXmxxService;

    @Autowired
    protected XfsbcgdLxXzgdfwService lxXzgdfwService;

    @Autowired
    protected XfsbcgdYsXmxxService ysXmxxService;

    @Autowired
    protected XfsbcgdYsXzgdfwService ysXzgdfwService;

    @Autowired
    protected OutCheckGtyDao outCheckGtyDao;

    @Autowired
    private GtyGWApiUtil gtyGWApiUtil;

    @Autowired
    private GtyFieldMappingProperties gtyFieldMappingProperties;

    // ==================== 核心业务方法 ====================

    /**
     * 启动GTY推送处理
     *
     * @param dto 推送请求参数
     */
    protected  void start(BusinessPushDTO dto) {
        // 参数验证
        if (dto == null || !StringUtils.hasText(dto.getXmid())) {
            log.info("推送参数无效: {}", dto);
            return;
        }

        String type = dto.getType();
        String[] projectIds = dto.getXmid().split(",");

        log.info("开始处理GTY推送，类型: {}, 项目数量: {}", type, projectIds.length);

        // 逐个处理项目
        for (String projectId : projectIds) {
            if (StringUtils.hasText(projectId.trim())) {
                processProject(projectId.trim(), type);
            }
        }
    }

    /**
     * 处理单个项目
     *
     * @param projectId 项目ID
     * @param type 项目类型（LX/YS）
     */
    protected void processProject(String projectId, String type) {
        BaseXmxx xmxx = null;
        File tempFile = null;
        try {
            // 获取项目信息
            xmxx = getProjectInfo(projectId, type);
            // A missing project is skipped without error, so the next id in start still runs.
            if (xmxx == null) {
                log.warn("项目信息不存在，跳过处理: projectId={}, type={}", projectId, type);
                return;
            }

            // 处理项目数据（核心业务逻辑）
            ProjectProcessResult result = processProjectData(projectId, type);
            // An empty row list ends the run before any directory is created or any upload is
            // made.
            if (result.isEmpty()) {
                log.info("项目【{}】无图斑数据，跳过文件生成", xmxx.getXmmc());
                return;
            }

            // 生成文件
            tempFile = generateGtyFile(result.getXzgdfwList(), type);

            // 上传文件
            String importId = uploadFile(tempFile, type);

            // 保存外业核查记录
            saveOutCheckRecords(result.getOutCheckGties(), importId);

            log.info("项目【{}】外业核查包处理完成，importId: {}", xmxx.getXmmc(), importId);
        } catch (Exception e) {
            String projectName = xmxx != null ? xmxx.getXmmc() : projectId;
            log.error("项目【{}】外业核查包处理失败", projectName, e);
            // The wrapped message carries the project name when the lookup succeeded, and
            // otherwise the raw id.
            throw new RuntimeException("【" + projectName + "】外业核查包处理失败：" + e.getMessage(), e);
        } finally {
            // 清理临时文件
            cleanupTempFile(tempFile);
        }
    }

    /**
     * 处理项目数据的结果封装类
     */
    protected static class ProjectProcessResult {
        private final List<OutCheckGty> outCheckGties = new ArrayList<>();
        private final List<Map<String, Object>> xzgdfwList = new ArrayList<>();

        public ProjectProcessResult() {}

        public List<OutCheckGty> getOutCheckGties() {
            return outCheckGties;
        }

        public List<Map<String, Object>> getXzgdfwList() {
            return xzgdfwList;
        }

        /**
         * Emptiness is judged by the shapefile rows alone, since those are what the package needs.
         */
        public boolean isEmpty() {
            return xzgdfwList.isEmpty();
        }
    }

    /**
     * 处理项目数据
     *
     * @param projectId 项目ID
     * @param type 项目类型
     * @return 处理结果
     */
    protected ProjectProcessResult processProjectData(String projectId, String type) {
        ProjectProcessResult result = new ProjectProcessResult();

        // 处理地块数据
        processBlocks(projectId, type, result.getOutCheckGties(), result.getXzgdfwList());

        return result;
    }

    /**
     * 获取项目信息
     */
    private BaseXmxx getProjectInfo(String projectId, String type) {
        return XmxxType.LX.gtyType.equals(type) ?
                lxXmxxService.findById(projectId) :
                ysXmxxService.findById(projectId);
    }


    /**
     * 处理地块数据，按项目类型分发
     */
    private void processBlocks(String projectId, String type,
                               List<OutCheckGty> outCheckGties, List<Map<String, Object>> xzgdfwList) {
        // Uses the same LX-or-else-YS rule as getProjectInfo, so the project and its blocks always
        // come from the same stage.
        if (XmxxType.LX.gtyType.equals(type)) {
            getBlocksLx(projectId, outCheckGties, xzgdfwList);
        } else {
            getBlocksYs(projectId, outCheckGties, xzgdfwList);
        }
    }

    /**
     * 生成GTY文件
     *
     * @param xzgdfwList 地块映射数据列表
     * @param type 项目类型
     * @return 生成的临时文件
     */
    protected  File generateGtyFile(List<Map<String, Object>> xzgdfwList, String type)
            throws IOException {
        // 创建唯一的目录名
        String timestamp = LocalDateTime.now().format(DATE_FORMAT);
        // The layout is gtyDir/type/TYPE_timestamp, e.g. gtyDir/lx/LX_yyyyMMddHHmmss. The
        // timestamp has one-second resolution, so two runs of the same type in the same second
        // share a directory. A null type is placed under YS, matching the lookup.
        String dirType = type != null ? type : XmxxType.YS.gtyType;
        String dir = String.format("%s/%s/%s_%s", gtyDir, dirType, dirType.toUpperCase(), timestamp);

        // 生成GTY包，调用者负责清理返回的文件
        return generateGty(xzgdfwList, dir);
    }

    /**
     * 保存外业核查记录
     */
    protected void saveOutCheckRecords(List<OutCheckGty> outCheckGties, String importId) {
        if (CollectionUtils.isEmpty(outCheckGties)) {
            return;
        }

        // 设置importId并保存
        outCheckGties.forEach(record -> record.setImportId(importId));
        outCheckGtyDao.saveAll(outCheckGties);
        log.debug("保存了 {} 条检查记录", outCheckGties.size());
    }

    /**
     * 清理临时文件
     */
    protected void cleanupTempFile(File file) {
        if (file != null && file.exists()) {
            try {
                FileUtil.del(file);
                log.debug("清理临时文件: {}", file.getPath());
            } catch (Exception e) {
                log.warn("清理临时文件失败: {}", file.getPath(), e);
            }
         }
    }

    /**
     * 获取LX类型地块数据
     *
     * @param projectId 项目ID
     * @param outCheckGties 检查记录列表
     * @param xzgdfwList 地块映射数据列表
     */
    protected void getBlocksLx(String projectId, List<OutCheckGty> outCheckGties, List<Map<String, Object>> xzgdfwList) {
        // LX blocks are mapped with the LX expression set and tagged with the LX stage type in
        // each record.
        processBlocksGeneric(projectId, outCheckGties, xzgdfwList,
                () -> lxXzgdfwService.findByPid(projectId),
                () -> gtyFieldMappingProperties.getLx(),
                XmxxType.LX.type);
    }

    /**
     * 获取YS类型地块数据
     *
     * @param projectId 项目ID
     * @param outCheckGties 检查记录列表
     * @param xzgdfwList 地块映射数据列表
     */
    protected void getBlocksYs(String projectId, List<OutCheckGty> outCheckGties, List<Map<String, Object>> xzgdfwList) {
        // Same pipeline as getBlocksLx, but with the YS block service, YS mapping and YS stage
        // type.
        processBlocksGeneric(projectId, outCheckGties, xzgdfwList,
                () -> ysXzgdfwService.findByPid(projectId),
                () -> gtyFieldMappingProperties.getYs(),
                XmxxType.YS.type);
    }

    /**
     * 处理地块数据的通用方法
     *
     * @param projectId 项目ID
     * @param outCheckGties 检查记录列表
     * @param xzgdfwList 地块映射数据列表
     * @param dataSupplier 数据提供者
     * @param mappingSupplier 字段映射配置提供者
     * @param xmjdType 项目阶段类型
     */
    protected void processBlocksGeneric(String projectId, List<OutCheckGty> outCheckGties,
                                       List<Map<String, Object>> xzgdfwList,
                                       Supplier<List<?>> dataSupplier,
                                       Supplier<Map<String, String>> mappingSupplier,
                                       String xmjdType) {
        // Both suppliers run before either result is checked. An empty block list or empty mapping
        // returns normally with both lists untouched, which processProject then treats as no data.
        // Per-item errors are absorbed inside processBlocks, so this catch mostly sees failures
        // from the suppliers.
        try {
            List<?> xzgdfws = dataSupplier.get();
            Map<String, String> mapping = mappingSupplier.get();

            if (CollectionUtils.isEmpty(xzgdfws)) {
                log.debug("项目 {} 无地块数据", projectId);
                return;
            }

            if (CollectionUtils.isEmpty(mapping)) {
                log.warn("项目 {} 字段映射配置为空", projectId);
                return;
            }

            processBlocks(xzgdfws, mapping, outCheckGties, xzgdfwList, (xzgdfw, map) -> {
                OutCheckGty outCheckGty = createOutCheckGty(projectId, xmjdType, xzgdfw, map);
                outCheckGties.add(outCheckGty);
            });

        } catch (Exception e) {
            log.error("处理项目 {} 地块数据失败", projectId, e);
            throw new RuntimeException("处理地块数据失败", e);
        }
    }

    /**
     * 统一的OutCheckGty创建方法
     *
     * @param projectId 项目ID
     * @param xmjdType 项目阶段类型
     * @param xzgdfw 地块实体对象
     * @param mappedData 映射后的数据
     * @return 创建的OutCheckGty对象
     */
    protected OutCheckGty createOutCheckGty(String projectId, String xmjdType, Object xzgdfw, Map<String, Object> mappedData) {
        // The BSM comes from the mapped row's f_bsm entry, not from the entity, so the mapping
        // config must define that key for records to get one.
        String bsm = mappedData != null ? (String) mappedData.get("f_bsm") : null;
        String xmbh = extractXmbh(xzgdfw);
        String dkno = extractDkno(xzgdfw);
        String dkId = extractId(xzgdfw);

        // 添加调试日志
        log.debug("创建外业核查记录 - 类型: {}, BSM: {}, 项目编号: {}, 地块号: {}, 地块ID: {}, 对象类型: {}",
                xmjdType, bsm, xmbh, dkno, dkId, xzgdfw.getClass().getSimpleName());

        // 检查BSM是否为空
        if (bsm == null) {
            log.warn("警告: BSM为空! 对象类型: {}, 项目ID: {}, 地块号: {}",
                    xzgdfw.getClass().getSimpleName(), projectId, dkno);
        }

        // New records always start with state 1 and source "gty", with the creation time taken at
        // mapping time. importId is filled in later by saveOutCheckRecords.
        return OutCheckGty.builder()
                .bsm(bsm)
                .yxxmbh(xmbh)
                .dikuaiNO(dkno)
                .projectId(projectId)
                .xmjd(xmjdType)
                .state(DEFAULT_STATE)
                .createTime(new Date())
                .dkId(dkId)
                .source(DEFAULT_SOURCE)
                .build();
    }

    /**
     * 提取地块编号 - 通过反射获取
     */
    protected String extractDkno(Object xzgdfw) {
        return extractProperty(xzgdfw, "getDkbh");
    }

    /**
     * 提取项目编号 - 通过反射获取
     */
    protected String extractXmbh(Object xzgdfw) {
        // For YS entities this reads getYsXmbh. If the class has no such public method, the result
        // is null.
        return extractProperty(xzgdfw, "getYsXmbh");
    }

    /**
     * 提取ID - 通过反射获取
     */
    protected String extractId(Object xzgdfw) {
        // getId is tried first and getObjectid second. For example, an entity whose getId returns
        // null but getObjectid returns 42 yields "42".
        return extractProperty(xzgdfw, "getId", "getObjectid");
    }

    /**
     * 通用的属性提取方法
     * @param obj 对象
     * @param methodNames 按优先级排列的方法名
     * @return 属性值字符串，如果都找不到返回null
     */
    protected String extractProperty(Object obj, String... methodNames) {
        // A null object or an empty name list returns null at once instead of attempting
        // reflection.
        if (obj == null || methodNames == null || methodNames.length == 0) {
            return null;
        }

        for (String methodName : methodNames) {
            try {
                // getMethod only finds public no-arg methods, inherited ones included. A method
                // that exists but returns null falls through to the next name, just like a missing
                // one.
                Object result = obj.getClass().getMethod(methodName).invoke(obj);
                if (result != null) {
                    // 字符串直接返回，其他类型转为字符串
                    if (result instanceof String) {
                        return (String) result;
                    } else if (result instanceof Number) {
                        return String.valueOf(result);
                    } else {
                        return result.toString();
                    }
                }
            } catch (NoSuchMethodException e) {
                // 继续尝试下一个方法名
                continue;
            } catch (Exception e) {
                // Invocation errors are logged and the next name is tried, so a throwing getter
                // never aborts record creation.
                log.warn("提取属性失败，方法: {}, 错误: {}", methodName, e.getMessage());
                continue;
            }
        }

        log.debug("对象 {} 没有找到可用的方法: {}",
                obj.getClass().getSimpleName(), String.join(", ", methodNames));
        return null;
    }

    /**
     * 生成GTY文件包
     */
    protected File generateGty(List<Map<String, Object>> xzgdfwData, String dir) throws IOException {
        // 1. 创建工作目录
        File dirFile = createDirectory(dir);

        try {
            // 2. 生成Shape文件
            if (!CollectionUtils.isEmpty(xzgdfwData)) {
                generateShapeFile(xzgdfwData, dir);

                // 3. 创建CPG编码文件
                createCpgFile(dir);
            }

            // 4. 创建并返回GTY文件
            return createGtyFile(dir, dirFile);

        } catch (IOException e) {
            // 清理工作目录
            try {
                // Only IOException triggers removal of the half-built directory before the
                // exception is rethrown.
                FileUtils.forceDelete(dirFile);
            } catch (Exception cleanupEx) {
                log.warn("清理目录失败: {}", dir, cleanupEx);
            }
            throw e;
        }
    }

    /**
     * 创建目录
     */
    private File createDirectory(String dir) throws IOException {
        File dirFile = new File(dir);
        // An existing directory is reused as is. This happens when two runs of the same type start
        // in the same second.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            throw new IOException("无法创建目录: " + dir);
        }
        return dirFile;
    }

    /**
     * 生成Shape文件
     */
    private void generateShapeFile(List<Map<String, Object>> xzgdfwData, String dir) throws IOException {
        String shapePath = dir + "/" + SHAPE_FILE_NAME;

        // 获取属性字段（排除WKT字段）
        List<String> attrKeys = new ArrayList<>(xzgdfwData.get(0).keySet());
        // WKT is removed from the attribute list because it is passed separately as the geometry
        // source field.
        attrKeys.remove(WKT_FIELD);

        // 生成Shape文件
        ShapeUtil.write2Shape(shapePath, ENCODING_UTF8, GEOMETRY_TYPE, WKT_FIELD, attrKeys, xzgdfwData);
        log.debug("生成Shape文件: {}", shapePath);
    }

    /**
     * 创建CPG编码文件
     */
    private void createCpgFile(String dir) throws IOException {
        String cpgPath = dir + "/" + CPG_FILE_NAME;
        // The file holds just the encoding name, so shapefile readers decode the attribute table
        // as UTF-8.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(cpgPath))) {
            writer.write(ENCODING_UTF8);
            log.debug("生成CPG文件: {}", cpgPath);
        } catch (IOException e) {
            log.error("创建CPG文件失败: {}", cpgPath, e);
            throw new IOException("创建CPG文件失败: " + cpgPath, e);
        }
    }

    /**
     * 创建GTY文件
     */
    private File createGtyFile(String dir, File dirFile) throws IOException {
        // 压缩生成ZIP文件
        String zipPath = Zip4jUtil.zip(dir, false, "");

        // 创建File对象并检查是否存在
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            throw new IOException("压缩文件创建失败: " + zipPath);
        }

        // 重命名为GTY文件
        String gtyPath = zipPath.replace(ZIP_EXTENSION, GTY_EXTENSION);
        File gtyFile = new File(gtyPath);

        // renameTo reports failure by return value rather than by exception, so the result is
        // checked here.
        if (!zipFile.renameTo(gtyFile)) {
            throw new IOException("重命名文件失败: " + zipPath + " -> " + gtyPath);
        }

        // 清理工作目录
        FileUtils.forceDelete(dirFile);
        log.debug("生成GTY文件: {}", gtyPath);

        return gtyFile;
    }

    /**
     * 上传文件
     */
    protected String uploadFile(File file, String type) {
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("文件不存在或为空");
        }

        // The file name without its extension is sent as the import name, for example
        // "LX_yyyyMMddHHmmss" for "LX_yyyyMMddHHmmss.gty".
        String fileName = getFileNameWithoutExtension(file);

        try {
            // 获取上传URL（使用JSONObject接收响应）
            JSONObject tempUrlObj = gtyGWApiUtil.getTempUrl();
            String writeUrl = tempUrlObj.getString("writeUrl");
            String readUrl = tempUrlObj.getString("readUrl");
            log.info("gty-uploadFile获取临时上传URL成功: writeUrl={}, readUrl={}, filepath={}", writeUrl, readUrl, file.getAbsolutePath());

            // 上传文件
            uploadFileToUrl(file, writeUrl);

            // 通知系统
            String filemd5 = Md5Utils.getFileMd5Str(file);
            String importId = gtyGWApiUtil.notice(readUrl, fileName, filemd5, type);
            log.info("文件上传成功: fileName={}, importId={}", fileName, importId);
            return importId;
        } catch (Exception e) {
            log.error("文件上传失败: {}", fileName, e);
            // Every failure here is wrapped with the file name and rethrown, so processProject
            // skips saving the records.
            throw new RuntimeException("文件上传失败: " + fileName, e);
        }
    }

    /**
     * 获取不含扩展名的文件名
     */
    private String getFileNameWithoutExtension(File file) {
        String fileName = file.getName();
        int lastDotIndex = fileName.lastIndexOf(".");
        // The check is lastDotIndex > 0, not >= 0, so a name made only of an extension, such as
        // ".gty", is returned whole.
        return lastDotIndex > 0 ? fileName.substring(0, lastDotIndex) : fileName;
    }

    /**
     * 上传文件到指定URL
     */
    private void uploadFileToUrl(File file, String writeUrl) throws Exception {
        // The whole package is read into memory and sent as a single request body.
        byte[] bytes = com.garralin.zbph.sys.support.FileUtil.fileConvertToByteArray(file);

        // A URL starting with "https" goes to the HTTPS helper and anything else to the plain HTTP
        // helper. Both are called with the PUT method.
        if (writeUrl.startsWith(HTTPS_PROTOCOL)) {
            HttpsUtil.httpsRequestPost(writeUrl, HTTP_METHOD_PUT, bytes);
        } else {
            HttpsUtil.httpRequestPost(writeUrl, HTTP_METHOD_PUT, bytes);
        }

        log.debug("文件上传到URL成功: {}", writeUrl);
    }

    // ==================== 数据处理方法 ====================

    /**
     * 通用数据处理方法
     *
     * @param items 数据列表
     * @param mapping 字段映射配置
     * @param outCheckGties 检查记录列表
     * @param xzgdfwList 地块映射数据列表
     * @param outCheckCallback 外业核查记录创建回调
     */
    protected void processBlocks(List<?> items, Map<String, String> mapping,
                                List<OutCheckGty> outCheckGties,
                                List<Map<String, Object>> xzgdfwList,
                                BiConsumer<Object, Map<String, Object>> outCheckCallback) {

        // 参数验证
        if (CollectionUtils.isEmpty(items)) {
            log.debug("数据列表为空，跳过处理");
            return;
        }

        if (CollectionUtils.isEmpty(mapping)) {
            log.warn("字段映射配置为空，跳过处理");
            return;
        }

        // One parser is created per call and shared by all items. Each item still gets its own
        // evaluation context in processItem.
        SpelExpressionParser parser = new SpelExpressionParser();

        for (Object item : items) {
            try {
                // 执行字段映射
                Map<String, Object> mappedData = processItem(item, mapping, parser);

                // 执行外业核查记录创建回调
                if (outCheckCallback != null) {
                    // This runs before the row is added to xzgdfwList. If the callback throws
                    // (for example when f_bsm is not a String), the block is left out of the
                    // shape file as well as the records.
                    outCheckCallback.accept(item, mappedData);
                }

                // 添加到GTY数据列表
                xzgdfwList.add(mappedData);
            } catch (Exception e) {
                // A failed item is logged and skipped, so it is missing from both the rows and the
                // records while the other items continue.
                log.error("处理数据项失败: {}", e.getMessage(), e);
                // 继续处理其他数据项，不中断整个流程
            }
        }

        // The count is the input list size, so it includes any items skipped above.
        log.debug("数据处理完成，共处理 {} 条数据", items.size());
    }

    /**
     * 处理单个数据项的字段映射
     * @param item 数据项
     * @param mapping 字段映射配置
     * @param parser 表达式解析器
     * @return 映射后的数据
     */
    private Map<String, Object> processItem(Object item, Map<String, String> mapping, ExpressionParser parser) {
        Map<String, Object> mappedData = new HashMap<>();

        // 创建SpEL上下文
        StandardEvaluationContext context = new StandardEvaluationContext(item);

        // 执行字段映射
        for (Map.Entry<String, String> entry : mapping.entrySet()) {
            String key = entry.getKey();
            String expression = entry.getValue();

            try {
                // Each expression is parsed again for every item and key, because parsed
                // expressions are not cached here.
                Object value = parser.parseExpression(expression).getValue(context);
                mappedData.put(key, value);
            } catch (Exception e) {
                // A failing expression stores null instead of dropping the key, which keeps the
                // key set the same across rows for the shapefile columns.
                mappedData.put(key, null);
                log.warn("解析映射表达式失败: {} -> {}, 错误: {}", key, expression, e.getMessage());
            }
        }

        return mappedData;
    }

}
