/*
 * Generates, finds and deletes confirmation-sheet PDFs. Generation resolves the template under
 * templateDir and fills it with the caller's values plus the sheet number and QR text, writing a
 * temporary .docx beside the target. GeoserverUtil then converts that file; the returned bytes are
 * checked for the PDF signature and written out. The lookup and delete overloads rebuild the same
 * path through pdfFile, so they find only files saved under the same name and etlCode. Every
 * outside path component passes through inside, which rejects names that resolve outside their
 * directory.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.dto.base.WordFillDTO;
import com.garralin.zbph.biz.service.base.BaseQrdManageService;
import com.garralin.zbph.biz.supoort.GeoserverUtil;
import com.garralin.zbph.biz.supoort.WordManageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 补充耕地信息确认单：按字典指定的 Word 模板（project.templateDir 下）填充，再经文档服务转为 PDF。
 * 生成的 PDF 存放在 {project.uploadDir}/qrd/{确认单类型}/{项目名称}.pdf，按项目名称和类型取用、删除。
 */
@Service
public class BaseQrdManageServiceImpl implements BaseQrdManageService {

    @Value("${project.uploadDir}")
    private String uploadDir;

    @Value("${project.templateDir}")
    private String templateDir;

    @Autowired
    private GeoserverUtil geoserverUtil;

    @Override
    public String getBcgdQrdPdf(List<WordFillDTO> wordFillDTOList, String data, String dkmc, String qrdjflx, String fileName, String etlCode) {
        // qrdjflx is used as a file name relative to templateDir; inside refuses values such as
        // ../x that resolve outside it.
        File template = inside(new File(templateDir), qrdjflx);
        if (!template.isFile()) {
            throw new RuntimeException("确认单模板【" + qrdjflx + "】不存在！");
        }
        File pdf = pdfFile(fileName, etlCode);
        File dir = pdf.getParentFile();
        // Creates uploadDir/qrd/<etlCode> when missing, since both the .docx and the PDF are
        // written there.
        dir.mkdirs();
        // The working .docx shares the PDF's base name, e.g. a.pdf gives a.docx; the regex
        // replaces only a trailing .pdf.
        File docx = new File(dir, pdf.getName().replaceAll("\\.pdf$", ".docx"));
        // Copies the caller's list so that adding qrdbh and qr does not change it.
        List<WordFillDTO> fills = new ArrayList<>(wordFillDTOList);
        fills.add(WordManageUtil.getWordFIll("qrdbh", data));
        // 扫码查验地址（未开启二维码时为空）
        fills.add(WordManageUtil.getWordFIll("qr", dkmc == null ? "" : dkmc));
        try {
            WordManageUtil.fillWord(template.getPath(), fills, docx.getPath());
            // The converter receives both paths, but the stream it returns is what gets written to
            // pdf.
            try (InputStream in = geoserverUtil.httpWordToPdf(docx.getPath(), pdf.getPath())) {
                byte[] bytes = in.readAllBytes();
                // A reply shorter than four bytes or not starting with %PDF is treated as an error
                // body, and its text goes into the exception message.
                if (bytes.length < 4 || !"%PDF".equals(new String(Arrays.copyOf(bytes, 4), StandardCharsets.US_ASCII))) {
                    throw new RuntimeException("确认单转换PDF失败：" + new String(bytes, StandardCharsets.UTF_8));
                }
                Files.write(pdf.toPath(), bytes);
            }
            return pdf.getPath();
        } catch (IOException e) {
            throw new RuntimeException("确认单生成失败：" + e.getMessage(), e);
        } finally {
            // The .docx is removed whether conversion succeeded or threw.
            docx.delete();
        }
    }

    @Override
    public String getBcgdQrdPdf(String taskId, String etlCode) {
        File pdf = pdfFile(taskId, etlCode);
        // Returns null rather than throwing when no PDF exists for this name.
        return pdf.isFile() ? pdf.getPath() : null;
    }

    @Override
    public void deleteBcgdQrdPdf(String taskId, String etlCode) {
        // delete's boolean result is ignored, so a missing file raises no error.
        pdfFile(taskId, etlCode).delete();
    }

    /**
     * A null or empty etlCode falls back to the folder default; e.g. name p1 with etlCode null
     * gives uploadDir/qrd/default/p1.pdf.
     */
    private File pdfFile(String name, String etlCode) {
        File base = new File(uploadDir, "qrd");
        File dir = inside(base, etlCode == null || etlCode.isEmpty() ? "default" : etlCode);
        return inside(dir, name + ".pdf");
    }

    /**
     * 名称来自项目名称、字典等外部数据，解析后必须仍在所给目录内。
     */
    private static File inside(File dir, String name) {
        try {
            File file = new File(dir, name);
            // The appended separator stops a sibling such as qrd2 from passing as being inside
            // qrd.
            String base = dir.getCanonicalPath() + File.separator;
            // Canonical paths resolve .. segments and links before the prefix comparison.
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new RuntimeException("名称不合法：" + name);
            }
            return file;
        } catch (IOException e) {
            // An IOException during canonicalization is reported as the same invalid-name error.
            throw new RuntimeException("名称不合法：" + name);
        }
    }
}
