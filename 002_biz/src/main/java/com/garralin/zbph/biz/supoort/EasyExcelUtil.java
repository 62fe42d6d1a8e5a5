/*
 * Builds Excel downloads on an HttpServletResponse and reads uploaded sheets with EasyExcel. Every
 * write first goes through prepare, which sets the xlsx content type and a UTF-8 attachment name
 * and then hands back the response stream. Generated sheets share one column-width handler and one
 * header style. Vertical merges are worked out before writing by CellMerge, as one
 * OnceAbsoluteMergeStrategy per merged block and column. For template fills, POI scans the
 * template for the list row and its field columns; each item becomes a row in that column order,
 * and those rows feed CellMerge.
 */
package com.garralin.zbph.biz.supoort;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.alibaba.excel.write.merge.OnceAbsoluteMergeStrategy;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.metadata.fill.FillConfig;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;
import com.alibaba.excel.write.style.HorizontalCellStyleStrategy;
import com.garralin.zbph.biz.domain.base.ExcelMergeRule;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel 读写（EasyExcel）：按表头和数据行生成、按模板填充、读取全部行、相同标识行的单元格合并。
 */
public class EasyExcelUtil {

    private EasyExcelUtil() {
    }

    /**
     * 纵向合并规则：标识列取值都相同的相邻数据行，在合并列上合并为一个单元格。
     */
    public static class CellMerge {
        private final int[] mergeColIndexes;
        /**
         * A sign column past the end of a row reads as null there, so two short rows match on it.
         */
        private final int[] signColIndexes;

        public CellMerge(int[] mergeColIndexes, int[] signColIndexes) {
            this.mergeColIndexes = mergeColIndexes;
            this.signColIndexes = signColIndexes;
        }

        /**
         * @param rows     数据行（按列序）
         * @param startRow 第一条数据行在表中的行号（从0开始）
         */
        List<OnceAbsoluteMergeStrategy> strategies(List<? extends List<?>> rows, int startRow) {
            List<OnceAbsoluteMergeStrategy> result = new ArrayList<>();
            // begin is the first row of the current run. The loop goes one past the last row so
            // that the final run is also closed.
            int begin = 0;
            for (int i = 1; i <= rows.size(); i++) {
                if (i < rows.size() && sameSign(rows.get(begin), rows.get(i))) {
                    continue;
                }
                // Only runs of two or more rows merge. Rows with signs A, A, B starting at table
                // row 1 give one strategy per merge column over rows 1–2, and B alone gives none.
                if (i - 1 > begin) {
                    for (int col : mergeColIndexes) {
                        result.add(new OnceAbsoluteMergeStrategy(startRow + begin, startRow + i - 1, col, col));
                    }
                }
                begin = i;
            }
            return result;
        }

        private boolean sameSign(List<?> a, List<?> b) {
            for (int col : signColIndexes) {
                Object x = col < a.size() ? a.get(col) : null;
                Object y = col < b.size() ? b.get(col) : null;
                if (!Objects.equals(x, y)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static CellMerge setCellMerge(int[] mergeColIndexes, int[] signColIndexes) {
        return new CellMerge(mergeColIndexes, signColIndexes);
    }

    public static void createExcel(HttpServletResponse response, String fileName, List<List<String>> heads,
                                   List<List<Object>> datas) throws IOException {
        createExcel(response, fileName, heads, datas, null);
    }

    /**
     * 按表头（每列一组多行表头）和数据行生成 Excel 并输出到响应
     */
    public static void createExcel(HttpServletResponse response, String fileName, List<List<String>> heads,
                                   List<List<Object>> datas, CellMerge cellMerge) throws IOException {
        ExcelWriterBuilder builder = EasyExcel.write(prepare(response, fileName)).head(named(heads))
                .registerWriteHandler(new CustomColumnWidthStyleStrategy())
                .registerWriteHandler(centerStyle());
        if (cellMerge != null) {
            // Data starts below the tallest header: heads of 1 and 2 rows give a first data row of
            // 2 (0-based). With no heads at all, the tallest header counts as 1 row.
            int headRows = heads.stream().mapToInt(List::size).max().orElse(1);
            cellMerge.strategies(datas, headRows).forEach(builder::registerWriteHandler);
        }
        builder.sheet("sheet1").doWrite(datas);
    }

    /**
     * 多行标题的汇总表（标题行相同内容横向合并）
     */
    public static void createExcelForYunnan(HttpServletResponse response, String fileName, List<List<String>> heads,
                                            List<List<Object>> datas) throws IOException {
        // automaticMergeHead merges equal neighbouring header cells; data rows are not merged
        // here.
        EasyExcel.write(prepare(response, fileName)).head(named(heads))
                .registerWriteHandler(new CustomColumnWidthStyleStrategy())
                .registerWriteHandler(centerStyle())
                .automaticMergeHead(true)
                .sheet("sheet1").doWrite(datas);
    }

    /**
     * 按模板填充（模板中以 {.字段名} 标记列表行），数据为 Map 或对象列表
     */
    public static void createExcel(HttpServletResponse response, String fileName, String templatePath,
                                   List<?> list) throws IOException {
        createExcelWithTemplate(response, fileName, templatePath, list, null);
    }

    public static void createExcelWithTemplate(HttpServletResponse response, String fileName, String templatePath,
                                               List<?> list, ExcelMergeRule mergeRule) throws IOException {
        ExcelWriterBuilder builder = EasyExcel.write(prepare(response, fileName)).withTemplate(templatePath);
        // Merging needs both field lists; otherwise the template is only filled.
        if (mergeRule != null && mergeRule.getMergeFields() != null && mergeRule.getSignFields() != null) {
            List<String> columns = new ArrayList<>();
            int startRow = templateListRow(templatePath, columns);
            // Names not found among the template columns are dropped. If either list ends up
            // empty, or the template has no list row, no merges are added.
            int[] mergeCols = mergeRule.getMergeFields().stream().mapToInt(columns::indexOf).filter(i -> i >= 0).toArray();
            int[] signCols = mergeRule.getSignFields().stream().mapToInt(columns::indexOf).filter(i -> i >= 0).toArray();
            if (startRow >= 0 && mergeCols.length > 0 && signCols.length > 0) {
                List<List<Object>> rows = new ArrayList<>();
                for (Object item : list) {
                    List<Object> row = new ArrayList<>();
                    for (String column : columns) {
                        // Map items are read by key and other items by bean property. A property
                        // that cannot be read gives null, and nulls compare equal when signs are
                        // matched.
                        row.add(item instanceof Map ? ((Map<?, ?>) item).get(column) : property(item, column));
                    }
                    rows.add(row);
                }
                // The merge ranges assume that item i lands on template row startRow + i.
                new CellMerge(mergeCols, signCols).strategies(rows, startRow).forEach(builder::registerWriteHandler);
            }
        }
        ExcelWriter writer = builder.build();
        WriteSheet sheet = EasyExcel.writerSheet().build();
        writer.fill(list, FillConfig.builder().forceNewRow(true).build(), sheet);
        // finish writes the workbook to the response stream; until it runs, the download has no
        // content.
        writer.finish();
    }

    /**
     * 读取第一个工作表的全部行（含表头行），单元格为文本
     */
    public static List<List<String>> readWithoutHead(InputStream inputStream) {
        List<List<String>> rows = new ArrayList<>();
        InputStream in = inputStream.markSupported() ? inputStream : new BufferedInputStream(inputStream);
        // headRowNumber(0) sends every row to invoke, the header included, and sheet() with no
        // argument reads the first sheet.
        EasyExcel.read(in, new AnalysisEventListener<Map<Integer, String>>() {
            @Override
            public void invoke(Map<Integer, String> data, AnalysisContext context) {
                // Cells arrive as a sparse map from column index to text. Cells at 0 and 3 give
                // [a, null, null, d], and an empty map gives an empty row.
                int size = data.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
                List<String> row = new ArrayList<>(Collections.nCopies(size, null));
                data.forEach(row::set);
                rows.add(row);
            }

            @Override
            public void doAfterAllAnalysed(AnalysisContext context) {
                // nothing to do
            }
        }).headRowNumber(0).sheet().doRead();
        return rows;
    }

    /** 没有名称的表头（字段未配置别名）写为空串 */
    private static List<List<String>> named(List<List<String>> heads) {
        List<List<String>> result = new ArrayList<>();
        for (List<String> head : heads) {
            List<String> names = new ArrayList<>();
            head.forEach(h -> names.add(h == null ? "" : h));
            result.add(names);
        }
        return result;
    }

    private static OutputStream prepare(HttpServletResponse response, String fileName) throws IOException {
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding("utf-8");
        // URLEncoder writes spaces as +, so they are turned into %20: "my report" becomes
        // my%20report.xlsx in the filename* parameter.
        String name = URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20");
        response.setHeader("Content-disposition", "attachment;filename*=utf-8''" + name + ".xlsx");
        return response.getOutputStream();
    }

    private static HorizontalCellStyleStrategy centerStyle() {
        // Headers get bold, horizontally centred text, while content cells are only centred
        // vertically.
        WriteCellStyle head = new WriteCellStyle();
        WriteFont font = new WriteFont();
        font.setBold(true);
        head.setWriteFont(font);
        head.setHorizontalAlignment(HorizontalAlignment.CENTER);
        WriteCellStyle content = new WriteCellStyle();
        content.setVerticalAlignment(VerticalAlignment.CENTER);
        return new HorizontalCellStyleStrategy(head, content);
    }

    /**
     * 模板中列表行（含 {.字段} 的行）的行号，并按列序收集字段名；没有列表行时返回 -1
     */
    private static int templateListRow(String templatePath, List<String> columns) throws IOException {
        // Only the template's first sheet is scanned, with POI opening the file separately from
        // EasyExcel.
        try (InputStream in = new FileInputStream(templatePath); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                boolean found = false;
                for (Cell cell : row) {
                    // Cells that are not text read as empty, so they are never taken as
                    // placeholders.
                    String text = cell.getCellType() == CellType.STRING ? cell.getStringCellValue().trim() : "";
                    if (text.startsWith("{.") && text.endsWith("}")) {
                        // Pads with empty names so that each name's list position equals its
                        // column index: a placeholder in column 2 alone gives ["", "", name].
                        while (columns.size() < cell.getColumnIndex()) {
                            columns.add("");
                        }
                        columns.add(text.substring(2, text.length() - 1));
                        found = true;
                    }
                }
                if (found) {
                    // The first row holding any placeholder is taken as the list row, and later
                    // rows are not looked at.
                    return row.getRowNum();
                }
            }
        }
        return -1;
    }

    private static Object property(Object bean, String name) {
        try {
            // Any failure while reading the property gives null.
            return cn.hutool.core.bean.BeanUtil.getProperty(bean, name);
        } catch (Exception e) {
            return null;
        }
    }
}
