/*
 * Keeps numeric settings per region, year and type and moves them between the database, a region
 * tree and an Excel sheet. queryTree groups stored rows into one node per region code and links
 * the nodes through pid. inputZbkPz reads the sheet by header text, resolves type names through
 * the zbkpz-type dictionary, and inserts or overwrites rows. updateValue changes one value and
 * logs the old and new values. export writes rows back in the same five columns, so an exported
 * file can be imported again; prefix and parentCode derive region relations from the trailing 00
 * pairs of codes.
 */
package com.garralin.zbph.biz.service.zbkmanager.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.excel.EasyExcel;
import com.garralin.zbph.biz.constant.zbkmanager.EnumZBKPzType;
import com.garralin.zbph.biz.dao.zbkmanager.ZBKConfigDetailRepository;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKConfigDetail;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKPzLog;
import com.garralin.zbph.biz.dto.zbkmanager.ZbkPzDTO;
import com.garralin.zbph.biz.service.zbkmanager.ZBKConfigDetailService;
import com.garralin.zbph.biz.service.zbkmanager.ZBKPzLogService;
import com.garralin.zbph.sys.domain.DictValue;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.service.DictService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 指标库配置（/zbph/zbkpz）：每行是某行政区某年度某类配置（EnumZBKPzType）的值，pid 为上级行政区代码。
 * 导入与导出用同一张表格：行政区代码、行政区名称、年度、配置类型、值。
 */
@Service
public class ZBKConfigDetailServiceImpl implements ZBKConfigDetailService {
    /**
     * 配置类型字典
     */
    public static final String DICT_KEY = "zbkpz-type";
    /**
     * The import requires these exact header texts, and the export writes them in this order.
     */
    private static final List<String> HEADERS = Arrays.asList("行政区代码", "行政区名称", "年度", "配置类型", "值");

    @Autowired
    private ZBKConfigDetailRepository repository;
    @Autowired
    private ZBKPzLogService pzLogService;
    @Autowired
    private DictService dictService;

    @Override
    public List<ZBKConfigDetail> findByXzqdm(String xzqdm) {
        return repository.findByXzqdm(xzqdm);
    }

    @Override
    public List<DictValue> queryDict() {
        return dictService.queryDictValuesByDictKey(DICT_KEY);
    }

    /**
     * 以 xzqdm（空则用户所在行政区）为根，列出其及下级行政区的配置。
     */
    @Override
    public List<ZbkPzDTO> queryTree(String xzqdm, SysUser sysUser) {
        // A blank xzqdm falls back to the user's region; a given one is trimmed.
        String root = StrUtil.isBlank(xzqdm) ? sysUser.getXzqdm() : xzqdm.trim();
        Map<String, ZbkPzDTO> nodes = new LinkedHashMap<>();
        List<ZBKConfigDetail> rows = repository.findByXzqdm(prefix(root));
        // Sorting on code, year and type joined as one string makes the LinkedHashMap below create
        // nodes in code order and fill each node's values in year and type order.
        rows.sort((a, b) -> (a.getXzqdm() + a.getYear() + a.getType()).compareTo(b.getXzqdm() + b.getYear() + b.getType()));
        for (ZBKConfigDetail row : rows) {
            // There is one node per region code; its name and pid come from the first row seen for
            // that code, and every row becomes a value entry under it.
            ZbkPzDTO node = nodes.computeIfAbsent(row.getXzqdm(), k -> {
                ZbkPzDTO n = new ZbkPzDTO();
                n.setXzqdm(row.getXzqdm());
                n.setXzqmc(row.getXzqmc());
                n.setPid(row.getPid());
                return n;
            });
            ZbkPzDTO value = new ZbkPzDTO();
            // The value entry is a separate DTO that takes the row's matching properties.
            BeanUtils.copyProperties(row, value);
            node.getValues().add(value);
        }
        List<ZbkPzDTO> roots = new ArrayList<>();
        for (ZbkPzDTO node : nodes.values()) {
            // A node whose pid is null, or names a region with no rows in this result, becomes a
            // root; e.g. rows for 330000 and 330100 give root 330000 with child 330100, while rows
            // only for 330100 and 330102 give root 330100.
            ZbkPzDTO parent = node.getPid() == null ? null : nodes.get(node.getPid());
            if (parent != null) {
                parent.getChildren().add(node);
            } else {
                roots.add(node);
            }
        }
        return roots;
    }

    /**
     * Reads the sheet (first row the headers above); a row already configured for the same region,
     * year and type is overwritten when replace is set and kept otherwise. With xzqdm given, rows
     * outside that region are skipped.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String inputZbkPz(MultipartFile file, Boolean replace, String xzqdm, SysUser sysUser) throws Exception {
        // headRowNumber(0) makes EasyExcel return the header row as data too, so element 0 holds
        // the headers, and each element is a map from column index to cell value.
        List<Object> sheet = EasyExcel.read(file.getInputStream()).sheet().headRowNumber(0).doReadSync();
        if (sheet.isEmpty()) {
            throw new RuntimeException("导入文件为空！");
        }
        Map<String, Integer> columns = new LinkedHashMap<>();
        ((Map<?, ?>) sheet.get(0)).forEach((k, v) -> columns.put(String.valueOf(v).trim(), (Integer) k));
        for (String header : HEADERS) {
            if (!columns.containsKey(header)) {
                throw new RuntimeException("导入文件缺少列：" + header);
            }
        }
        // The dictionary is loaded once per import, not once per row.
        Map<String, String> types = typeCodes();
        int added = 0, updated = 0, skipped = 0;
        for (int i = 1; i < sheet.size(); i++) {
            Map<?, ?> line = (Map<?, ?>) sheet.get(i);
            String code = cell(line, columns.get("行政区代码"));
            if (StrUtil.isBlank(code)) {
                continue;
            }
            String year = cell(line, columns.get("年度"));
            String typeCell = cell(line, columns.get("配置类型"));
            // The type cell may hold either the dictionary text, which is translated to its value,
            // or the value itself, which passes through unchanged.
            String type = types.getOrDefault(typeCell, typeCell);
            // i + 1 is the 1-based sheet row because the header takes row 1, so i = 1 reports 第2行;
            // a bad type or value in any row, even one later skipped for its region, aborts the
            // import and rolls back the transaction.
            if (EnumZBKPzType.fromValue(type) == null) {
                throw new RuntimeException(String.format("第%d行配置类型【%s】不存在！", i + 1, typeCell));
            }
            Double value;
            try {
                // A blank value cell comes back from cell as null, and parsing null also throws,
                // so both blank and non-numeric values are reported as 值不是数字.
                value = Double.valueOf(cell(line, columns.get("值")));
            } catch (Exception e) {
                throw new RuntimeException(String.format("第%d行值不是数字！", i + 1));
            }
            // Uses the same prefix rule as queryTree: with xzqdm 330100, codes starting with 3301
            // are kept, while 330200 is counted as skipped.
            if (StrUtil.isNotBlank(xzqdm) && !code.startsWith(prefix(xzqdm))) {
                skipped++;
                continue;
            }
            ZBKConfigDetail row = repository.findByXzqdmAndYearAndType(code, year, type);
            // A null replace counts as false, so an existing row is then left untouched and
            // counted as skipped.
            if (row != null && !Boolean.TRUE.equals(replace)) {
                skipped++;
                continue;
            }
            // Only a new row gets a random UUID id and a pid derived from its code; an overwritten
            // row keeps its id, code, year, type and pid.
            if (row == null) {
                row = new ZBKConfigDetail();
                row.setId(UUID.randomUUID().toString());
                row.setXzqdm(code);
                row.setYear(year);
                row.setType(type);
                row.setPid(parentCode(code));
                added++;
            } else {
                updated++;
            }
            // Name, value and update time are written for both new and overwritten rows.
            row.setXzqmc(cell(line, columns.get("行政区名称")));
            row.setValue(value);
            row.setUpdateTime(new Date());
            repository.save(row);
        }
        return String.format("导入完成：新增%d条，覆盖%d条，跳过%d条", added, updated, skipped);
    }

    /**
     * Changes one value (dto.id) and logs the change; a reason given applies to the region's year.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateValue(ZbkPzDTO dto, SysUser user) {
        // A null id skips the lookup and fails as a missing item.
        ZBKConfigDetail row = dto.getId() == null ? null : repository.findById(dto.getId()).orElse(null);
        if (row == null) {
            throw new RuntimeException("配置项不存在！");
        }
        if (dto.getValue() == null) {
            throw new RuntimeException("配置值不能为空！");
        }
        // The log is filled from the stored row before the update, so oldValue holds the previous
        // value.
        ZBKPzLog log = new ZBKPzLog();
        log.setPzid(row.getId());
        log.setXzqdm(row.getXzqdm());
        log.setYear(row.getYear());
        log.setType(row.getType());
        log.setOldValue(row.getValue());
        log.setNewValue(dto.getValue());
        log.setUpdateReason(dto.getUpdateReason());
        log.setUserid(user.getId());
        log.setUsername(user.getAlisname());
        Date now = new Date();
        log.setUpdateTime(now);
        // Value and time are written by id through a repository update instead of saving the
        // entity, and the log gets the same timestamp.
        repository.updateValue(dto.getValue(), now, row.getId());
        // A blank reason leaves stored reasons alone; a non-blank one is written to every row with
        // this region code and year, not only to this item.
        if (StrUtil.isNotBlank(dto.getUpdateReason())) {
            repository.updateReason(dto.getUpdateReason(), row.getXzqdm(), row.getYear());
        }
        // The log is saved last, in the same transaction, so a failure here also undoes the value
        // change.
        pzLogService.saveInfo(log);
    }

    /**
     * Writes the rows of region xzqdm (and below; all when blank), year bbId and type zblx (each when
     * given), or the rows listed in zbids, as the import sheet.
     */
    @Override
    public void export(HttpServletResponse response, String xzqdm, String bbId, String zblx, Boolean qb, String zbids) throws Exception {
        List<ZBKConfigDetail> rows;
        // A non-blank zbids takes precedence and the region, year and type filters are ignored;
        // ids are split on commas without trimming, ids with no row are left out, and the rows
        // keep the repository's order unsorted.
        if (StrUtil.isNotBlank(zbids)) {
            rows = new ArrayList<>();
            repository.findAllById(Arrays.asList(zbids.split(","))).forEach(rows::add);
        } else {
            // A blank xzqdm queries with an empty prefix; year and type narrow the rows only when
            // given, and the result is sorted as in queryTree.
            rows = repository.findByXzqdm(StrUtil.isBlank(xzqdm) ? "" : prefix(xzqdm)).stream()
                    .filter(f -> StrUtil.isBlank(bbId) || bbId.equals(f.getYear()))
                    .filter(f -> StrUtil.isBlank(zblx) || zblx.equals(f.getType()))
                    .sorted((a, b) -> (a.getXzqdm() + a.getYear() + a.getType()).compareTo(b.getXzqdm() + b.getYear() + b.getType()))
                    .collect(Collectors.toList());
        }
        List<List<Object>> data = new ArrayList<>();
        for (ZBKConfigDetail row : rows) {
            // Columns follow HEADERS, and the type is written as its code, which the import
            // accepts unchanged.
            data.add(Arrays.asList(row.getXzqdm(), row.getXzqmc(), row.getYear(), row.getType(), row.getValue()));
        }
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding("utf-8");
        // filename* with utf-8 and percent-encoding carries the Chinese file name in the RFC 5987
        // form.
        response.setHeader("Content-Disposition", "attachment;filename*=utf-8''"
                + URLEncoder.encode("指标库配置", StandardCharsets.UTF_8.name()) + ".xlsx");
        // EasyExcel takes the head as one list per column; here each list holds a single header
        // text.
        List<List<String>> head = HEADERS.stream().map(h -> (List<String>) new ArrayList<>(Arrays.asList(h))).collect(Collectors.toList());
        EasyExcel.write(response.getOutputStream()).head(head).sheet("指标库配置").doWrite(data);
    }

    /**
     * Dict text and value both name a type.
     */
    private Map<String, String> typeCodes() {
        // Maps each dictionary item's text to its value; a null dictionary gives an empty map, and
        // a repeated text keeps its last value.
        Map<String, String> result = new LinkedHashMap<>();
        List<DictValue> values = dictService.queryDictValuesByDictKey(DICT_KEY);
        if (values != null) {
            values.forEach(v -> result.put(v.getItemText(), v.getItemValue()));
        }
        return result;
    }

    private static String cell(Map<?, ?> line, Integer column) {
        Object v = line.get(column);
        // A missing cell gives null; any other cell is turned into text and trimmed.
        return v == null ? null : String.valueOf(v).trim();
    }

    /**
     * The code prefix that covers a region and all under it: 330000 gives 33, 330100 gives 3301.
     */
    private static String prefix(String xzqdm) {
        String code = xzqdm;
        // Trailing 00 pairs are stripped but at least two characters remain: 330000 becomes 3300
        // and then 33, and a code of two characters or fewer is returned as it is.
        while (code.length() > 2 && code.endsWith("00")) {
            code = code.substring(0, code.length() - 2);
        }
        return code;
    }

    private static String parentCode(String xzqdm) {
        // Only a six-character code below province level has a parent: 330102 gives 330100 and
        // 330100 gives 330000, while 330000 or a code of any other length gives null.
        if (xzqdm.length() != 6 || xzqdm.endsWith("0000")) {
            return null;
        }
        return xzqdm.endsWith("00") ? xzqdm.substring(0, 2) + "0000" : xzqdm.substring(0, 4) + "00";
    }
}
