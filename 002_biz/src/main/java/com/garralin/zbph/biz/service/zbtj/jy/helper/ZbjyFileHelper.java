/*
 * Checks an uploaded attachment and its parameters, looks up the trade by its confirmation number,
 * clears earlier records of the same attachment type, and then stores the file together with one
 * attachment record. Every check or lookup signals failure by throwing RuntimeException with a
 * message. createAttachmentRecord depends on earlier steps through its arguments: the Zbjy from
 * getTradeByJybh supplies the xmid, and saveFile supplies the stored path. validateFileFormat
 * reads the file name without a null check on the file, so it expects a file already accepted by
 * validateFileParams.
 */
package com.garralin.zbph.biz.service.zbtj.jy.helper;

import com.garralin.zbph.biz.domain.base.BaseXmfj;
import com.garralin.zbph.biz.domain.zbjy.Zbjy;
import com.garralin.zbph.biz.service.base.BaseXmfjService;
import com.garralin.zbph.biz.service.zbtj.jy.ZbjyService;
import com.garralin.zbph.biz.supoort.FileUploadUtil;
import com.garralin.zbph.biz.supoort.StringUtils;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description 指标交易文件上传助手类
 */
@Component
public class ZbjyFileHelper {

    private static final Logger log = LoggerFactory.getLogger(ZbjyFileHelper.class);

    @Autowired
    private ZbjyService zbjyService;

    @Autowired
    private BaseXmfjService baseXmfjService;

    @Autowired
    private FileUploadUtil fileUploadUtil;

    /**
     * 验证参数
     */
    public void validateFileParams(MultipartFile file, String cjqrsbh, String fjlx) {
        // Checks run in a fixed order and stop at the first failure, so a missing file is reported
        // before a blank number or type.
        if (file == null || file.isEmpty()) {
            throw new RuntimeException("上传文件不能为空");
        }
        if (StringUtils.isBlank(cjqrsbh)) {
            throw new RuntimeException("成交确认书编号不能为空");
        }
        if (StringUtils.isBlank(fjlx)) {
            throw new RuntimeException("附件类型不能为空");
        }
        // Only type "01" is accepted; any other non-blank value, such as "02", throws here.
        if (!"01".equals(fjlx)) {
            throw new RuntimeException("仅支持成交确认书");
        }
    }

    /**
     * 验证文件格式
     */
    public void validateFileFormat(MultipartFile file) {
        String originalFilename = file.getOriginalFilename();
        if (StringUtils.isBlank(originalFilename)) {
            throw new RuntimeException("文件名不能为空");
        }

        // 获取文件扩展名
        String fileExtension = originalFilename.substring(originalFilename.lastIndexOf(".") + 1).toLowerCase();

        // 支持的文件格式
        Set<String> allowedExtensions = new HashSet<>(Arrays.asList(
                "pdf", "doc", "docx", "xls", "xlsx", "zip", "rar", "jpg", "jpeg", "png"
        ));

        // The extension is the text after the last dot, lowercased, so "Report.PDF" gives "pdf"
        // and passes. A name with no dot gives lastIndexOf -1, so the whole lowercased name, such
        // as "report", is compared and fails.
        if (!allowedExtensions.contains(fileExtension)) {
            throw new RuntimeException("不支持的文件格式: " + fileExtension + ",仅支持: pdf, doc, docx, xls, xlsx, zip, rar, jpg, jpeg, png");
        }
    }

    /**
     * 根据交易编号查询交易记录
     */
    public Zbjy getTradeByJybh(String cjqrsbh) {
        // A missing trade becomes an exception, so callers never get null back from this method.
        Zbjy zbjy = zbjyService.findByJybh(cjqrsbh);
        if (zbjy == null) {
            throw new RuntimeException("交易记录不存在,成交确认书编号: " + cjqrsbh);
        }
        return zbjy;
    }

    /**
     * 删除已存在的成交确认书（如果存在）
     */
    public void deleteExistingConfirmFiles(String xmid, String fjlx) {
        log.info("检测到成交确认书上传,开始删除已存在的成交确认书,交易ID: {}", xmid);

        // The lookup and the delete use the same xmid and type, so only records of that attachment
        // type for this trade are removed. The lookup only decides which log line is written.
        List<BaseXmfj> existingFiles = baseXmfjService.findByXmidAndRelateType(xmid, fjlx);
        if (existingFiles != null && !existingFiles.isEmpty()) {
            log.info("找到{}个已存在的成交确认书,准备删除", existingFiles.size());

            // 删除数据库记录
            baseXmfjService.deleteByXmIdAndRelateType(xmid, fjlx);

            log.info("数据库记录删除成功");
        } else {
            log.info("未找到已存在的成交确认书,直接保存新文件");
        }
    }

    /**
     * 保存文件
     */
    public String saveFile(MultipartFile file, String fjmc) {
        // Storage location and naming are left to FileUploadUtil; the path it returns is what
        // createAttachmentRecord takes as filePath.
        String filePath = fileUploadUtil.upload(file, fjmc);
        log.info("文件保存成功,路径: {}", filePath);
        return filePath;
    }

    /**
     * 创建附件记录
     */
    public String createAttachmentRecord(MultipartFile file, Zbjy zbjy, String fjlx, String fjmc, String filePath,
                                         SysUser user) {
        // 提取文件类型（扩展名）
        String originalFilename = file.getOriginalFilename();
        // Here the extension keeps its case, so "Report.PDF" is stored with type "PDF", while
        // validateFileFormat compared "pdf".
        String fileExtension = originalFilename.substring(originalFilename.lastIndexOf(".") + 1);

        BaseXmfj fj = new BaseXmfj();
        fj.setXmid(zbjy.getXmid());
        // 如果 fjmc 为空,使用原文件名
        fj.setName(StringUtils.isNotBlank(fjmc) ? fjmc : originalFilename);
        // 设置文件类型为扩展名
        fj.setType(fileExtension);
        fj.setPath(filePath);
        fj.setUploadTime(new Date());
        fj.setRelation_type(fjlx);

        // The single record goes through batchInsert as a one-element list. The file id is read
        // from the object afterwards, so it reflects whatever batchInsert set on it.
        List<BaseXmfj> fjList = new ArrayList<>();
        fjList.add(fj);
        baseXmfjService.batchInsert(fjList, user);

        return fj.getFile_id();
    }

}
