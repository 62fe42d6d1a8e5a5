/*
 * Fills a docx template by replacing each ${key} placeholder with the text segments registered
 * under that key. Callers build WordFillDTO entries with getWordFIll, then call fillWord. fillWord
 * turns them into a key-to-segments map and walks the body, the cells of every table recursively,
 * and each header and footer before writing the document. Each paragraph that holds a placeholder
 * is rebuilt from its whole text. New runs take the first run's font family, size and bold, so
 * other formatting of the old runs is not carried over. A placeholder with no entry in the map is
 * removed.
 */
package com.garralin.zbph.biz.supoort;

import com.garralin.zbph.biz.dto.base.WordFillDTO;
import com.garralin.zbph.biz.dto.base.WordValDTO;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Word（docx）模板填写：模板中的 ${key} 由同名 WordFillDTO 的各段文字替换
 */
public class WordManageUtil {

    /**
     * Captures the key between "${" and the first "}". The key cannot contain "}" and must be
     * non-empty, so "${}" is not matched and stays as literal text.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)}");

    private WordManageUtil() {
    }

    /**
     * fillLength 0 means no padding and no underline.
     */
    public static WordFillDTO getWordFIll(String key, Object value) {
        return getWordFIll(key, value, 0);
    }

    /**
     * 不足 fillLength 个字符时两侧补空格并加下划线
     */
    public static WordFillDTO getWordFIll(String key, Object value, int fillLength) {
        // A null value becomes the empty string, and the thick underline is set only when padding
        // is asked for. For example, value "ab" with fillLength 6 is later written as "  ab  "
        // with a thick underline.
        WordValDTO val = WordValDTO.builder()
                .value(value == null ? "" : value.toString())
                .fillLength(fillLength)
                .underlinePatterns(fillLength > 0 ? UnderlinePatterns.THICK : null)
                .build();
        // An ArrayList rather than the fixed singleton, so more segments can be added to it.
        // fillParagraph writes every segment of a key in list order.
        List<WordValDTO> values = new ArrayList<>(Collections.singletonList(val));
        return new WordFillDTO(key, values);
    }

    public static void fillWord(String templatePath, List<WordFillDTO> fills, String outPath) throws IOException {
        // The output file is created or truncated as soon as it is opened, before the template is
        // parsed. Both streams are closed when the fill ends, whether it succeeds or throws.
        try (InputStream in = new FileInputStream(templatePath); OutputStream out = new FileOutputStream(outPath)) {
            fillWord(in, fills, out);
        }
    }

    /**
     * 填写正文、表格、页眉页脚中的占位符；没有对应内容的占位符替换为空
     */
    public static void fillWord(InputStream template, List<WordFillDTO> fills, OutputStream out) throws IOException {
        // A key given twice keeps only the values of its last WordFillDTO, because put replaces
        // the earlier entry.
        Map<String, List<WordValDTO>> map = new HashMap<>();
        for (WordFillDTO fill : fills) {
            map.put(fill.getKey(), fill.getValues());
        }
        try (XWPFDocument document = new XWPFDocument(template)) {
            fillBody(document.getBodyElements(), map);
            for (XWPFHeader header : document.getHeaderList()) {
                fillBody(header.getBodyElements(), map);
            }
            for (XWPFFooter footer : document.getFooterList()) {
                fillBody(footer.getBodyElements(), map);
            }
            document.write(out);
        }
    }

    /**
     * Only paragraphs and tables are handled; other body element kinds are passed over. Each
     * cell's own body goes through this method again, so tables nested in cells are filled too.
     */
    private static void fillBody(List<IBodyElement> elements, Map<String, List<WordValDTO>> map) {
        for (IBodyElement element : elements) {
            if (element instanceof XWPFParagraph) {
                fillParagraph((XWPFParagraph) element, map);
            } else if (element instanceof XWPFTable) {
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        fillBody(cell.getBodyElements(), map);
                    }
                }
            }
        }
    }

    private static void fillParagraph(XWPFParagraph paragraph, Map<String, List<WordValDTO>> map) {
        String text = paragraph.getText();
        // getText joins the text of all runs, so a placeholder split across several runs is still
        // found. Paragraphs without a placeholder, or without runs to copy a style from, are left
        // untouched.
        if (text == null || !PLACEHOLDER.matcher(text).find() || paragraph.getRuns().isEmpty()) {
            return;
        }
        // The style must be read before the runs are removed. addRun applies the size only when it
        // is positive and the family only when it is not null.
        XWPFRun style = paragraph.getRuns().get(0);
        String fontFamily = style.getFontFamily();
        int fontSize = style.getFontSize();
        boolean bold = style.isBold();
        // Removing from the last index down keeps the remaining indexes valid.
        for (int i = paragraph.getRuns().size() - 1; i >= 0; i--) {
            paragraph.removeRun(i);
        }
        // Example: text "Name: ${name}." with name mapped to ["Ann"] yields the runs "Name: ",
        // "Ann" (padded and underlined as that segment asks) and ".".
        Matcher m = PLACEHOLDER.matcher(text);
        int last = 0;
        while (m.find()) {
            addRun(paragraph, text.substring(last, m.start()), null, fontFamily, fontSize, bold);
            // An unknown key yields an empty list, so the placeholder is dropped without adding
            // any run.
            for (WordValDTO val : map.getOrDefault(m.group(1), Collections.emptyList())) {
                addRun(paragraph, pad(val.getValue(), val.getFillLength()), val.getUnderlinePatterns(), fontFamily, fontSize, bold);
            }
            last = m.end();
        }
        // Writes the text after the last placeholder, or nothing when the paragraph ends with one.
        addRun(paragraph, text.substring(last), null, fontFamily, fontSize, bold);
    }

    private static void addRun(XWPFParagraph paragraph, String text, UnderlinePatterns underline, String fontFamily,
                               int fontSize, boolean bold) {
        // Empty pieces create no run. A segment "" with fillLength 4 still gets a run, because pad
        // turns it into four spaces.
        if (text == null || text.isEmpty()) {
            return;
        }
        XWPFRun run = paragraph.createRun();
        run.setText(text);
        if (fontFamily != null) {
            run.setFontFamily(fontFamily);
        }
        if (fontSize > 0) {
            run.setFontSize(fontSize);
        }
        // Set even when false, so every new run states its weight explicitly.
        run.setBold(bold);
        if (underline != null) {
            run.setUnderline(underline);
        }
    }

    /**
     * Centres the value in a field of length characters, with the odd extra space going to the
     * right. For example, "abc" with length 6 gives left = 1, then " abc" is filled to " abc  ". A
     * value already as long as length, or a length of 0 or less, is returned unchanged.
     */
    private static String pad(String value, int length) {
        String v = value == null ? "" : value;
        if (v.length() >= length) {
            return v;
        }
        int left = (length - v.length()) / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < left; i++) {
            sb.append(' ');
        }
        sb.append(v);
        while (sb.length() < length) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
