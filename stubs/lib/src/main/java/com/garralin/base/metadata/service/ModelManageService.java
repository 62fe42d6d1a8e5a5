/*
 * Stand-in for com.garralin.base.metadata.service.ModelManageService (outside library, not served by any registry).
 * Reads and writes the rows of any metadata-described table as maps (field name -> value), building the SQL from
 * tb_model_fields: geometry fields are read as WKT (the first one also under the key "wkt") and written from WKT,
 * GeoJSON or a JTS geometry; values are converted to the field types before they are bound.
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.domain.ModelFields;
import com.garralin.base.metadata.vo.ModelCheckResult;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ModelManageService {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd"};
    private static final int DEFAULT_SRID = 4490;
    public static final String WKT_KEY = "wkt";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ModelFieldsService modelFieldsService;

    @Autowired
    private ModelGroupService modelGroupService;

    // ---------------------------------------------------------------- queries

    public List<Map<String, Object>> findList(String sql, Object[] values) {
        return jdbcTemplate.queryForList(sql, values == null ? new Object[0] : values);
    }

    public List<Map<String, Object>> findListPage(String tableName, List<ModelFields> fields, String where,
                                                  Object[] values, String sort) {
        return findList(select(tableName, fields) + where(where) + orderBy(sort), values);
    }

    public List<Map<String, Object>> findListPage(String tableName, String groupCode, String where,
                                                  Object[] values, String sort) {
        return findListPage(tableName, selectFields(tableName, groupCode), where, values, sort);
    }

    /**
     * 分页查询，start 为页码（从1开始），limit 为每页条数
     */
    public Page<Map<String, Object>> findPageList(String tableName, String groupCode, String where, Object[] values,
                                                  String sort, int limit, int start) {
        int size = Math.max(limit, 1);
        int page = Math.max(start, 1) - 1;
        long total = countAll(tableName, where, values);
        List<Map<String, Object>> rows = findList(select(tableName, selectFields(tableName, groupCode)) + where(where)
                + orderBy(sort) + " limit " + size + " offset " + ((long) page * size), values);
        return new PageImpl<>(rows, PageRequest.of(page, size), total);
    }

    public Long countAll(String tableName, String where, Object[] values) {
        return jdbcTemplate.queryForObject("select count(0) from " + name(tableName) + where(where), Long.class,
                values == null ? new Object[0] : values);
    }

    /**
     * 按主键查询一行，不存在时返回 null
     */
    public Map<String, Object> findObject(String tableName, String id, String groupCode) {
        ModelFields primary = primary(tableName);
        List<Map<String, Object>> list = findList(select(tableName, selectFields(tableName, groupCode))
                + " where " + name(primary.getFieldName()) + " = ?", new Object[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    public Map<String, Object> findOne(String tableName, String where) {
        return findOne(tableName, where, null);
    }

    /**
     * 第一条满足条件的记录，没有时返回 null
     */
    public Map<String, Object> findOne(String tableName, String where, Object[] values) {
        List<Map<String, Object>> list = findList(select(tableName, modelFieldsService.findByTableName(tableName))
                + where(where) + " limit 1", values);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---------------------------------------------------------------- writes

    public void delObjectById(String tableName, String id) {
        ModelFields primary = primary(tableName);
        jdbcTemplate.update("delete from " + name(tableName) + " where " + name(primary.getFieldName()) + " = ?", id);
    }

    public void delObject(String tableName, String where, Object[] values) {
        jdbcTemplate.update("delete from " + name(tableName) + where(where), values == null ? new Object[0] : values);
    }

    /**
     * 新增一行（只写入对象中出现的字段，表中有时另写入创建人 userId 与创建时间），主键为空时生成 UUID；返回主键值
     */
    public Object saveModel(Map object, String tableName, List<ModelFields> fields, String userId, Boolean checkValid) {
        if (fields == null || fields.isEmpty()) {
            fields = modelFieldsService.findByTableName(tableName);
        }
        if (Boolean.TRUE.equals(checkValid)) {
            ModelCheckResult result = checkValid(tableName, object, fields);
            if (!result.isValid()) {
                throw new RuntimeException(result.getMsg());
            }
        }
        ModelFields primary = primary(tableName, fields);
        Map<String, Object> values = lowerKeys(object);
        Object id = values.get(primary.getFieldName().toLowerCase());
        if (id == null || id.toString().trim().isEmpty()) {
            id = UUID.randomUUID().toString();
            object.put(primary.getFieldName(), id);
            values.put(primary.getFieldName().toLowerCase(), id);
        }
        values.putIfAbsent("f_userid", userId);
        values.putIfAbsent("f_createdate", new Date());
        List<String> columns = new ArrayList<>();
        List<String> holders = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (ModelFields field : fields) {
            String key = field.getFieldName().toLowerCase();
            if (!values.containsKey(key)) {
                continue;
            }
            columns.add(name(field.getFieldName()));
            holders.add(holder(field));
            args.add(convert(field, values.get(key)));
        }
        jdbcTemplate.update(String.format("insert into %s (%s) values (%s)", name(tableName),
                String.join(",", columns), String.join(",", holders)), args.toArray());
        return id;
    }

    /**
     * 按主键更新对象中出现的字段
     */
    public void updateModel(Map object, List<ModelFields> fields, String tableName) {
        if (fields == null || fields.isEmpty()) {
            fields = modelFieldsService.findByTableName(tableName);
        }
        ModelFields primary = primary(tableName, fields);
        Map<String, Object> values = lowerKeys(object);
        Object id = values.get(primary.getFieldName().toLowerCase());
        if (id == null) {
            throw new RuntimeException(String.format("【%s】主键值为空", tableName));
        }
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (ModelFields field : fields) {
            String key = field.getFieldName().toLowerCase();
            if (field == primary || !values.containsKey(key)) {
                continue;
            }
            sets.add(name(field.getFieldName()) + " = " + holder(field));
            args.add(convert(field, values.get(key)));
        }
        if (sets.isEmpty()) {
            return;
        }
        args.add(id.toString());
        jdbcTemplate.update(String.format("update %s set %s where %s = ?", name(tableName), String.join(",", sets),
                name(primary.getFieldName())), args.toArray());
    }

    /**
     * 按条件批量更新对象中有值的字段，返回更新行数
     */
    public int update(Map object, String tableName, String where) {
        List<ModelFields> fields = modelFieldsService.findByTableName(tableName);
        Map<String, Object> values = lowerKeys(object);
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (ModelFields field : fields) {
            Object value = values.get(field.getFieldName().toLowerCase());
            if (isPrimary(field) || value == null) {
                continue;
            }
            sets.add(name(field.getFieldName()) + " = " + holder(field));
            args.add(convert(field, value));
        }
        if (sets.isEmpty()) {
            return 0;
        }
        return jdbcTemplate.update(String.format("update %s set %s%s", name(tableName), String.join(",", sets),
                where(where)), args.toArray());
    }

    // ---------------------------------------------------------------- check

    /**
     * 按字段配置校验：必填、数值、日期、长度
     */
    public ModelCheckResult checkValid(String tableName, Map object, List<ModelFields> fields) {
        if (fields == null || fields.isEmpty()) {
            fields = modelFieldsService.findByTableName(tableName);
        }
        Map<String, Object> values = lowerKeys(object);
        List<String> msgs = new ArrayList<>();
        for (ModelFields field : fields) {
            Object value = values.get(field.getFieldName().toLowerCase());
            String label = field.getAlias() != null && !field.getAlias().isEmpty() ? field.getAlias() : field.getFieldName();
            boolean blank = value == null || value.toString().trim().isEmpty();
            if (blank) {
                if (field.getIsRequired() != null && field.getIsRequired() == 1 && !isPrimary(field)) {
                    msgs.add(String.format("【%s】不能为空", label));
                }
                continue;
            }
            try {
                convert(field, value);
            } catch (RuntimeException e) {
                msgs.add(String.format("【%s】%s", label, e.getMessage()));
                continue;
            }
            if (field.getFieldLength() != null && field.getFieldLength() > 0
                    && ModelFields.TYPE_TEXT.equals(type(field)) && value.toString().length() > field.getFieldLength()) {
                msgs.add(String.format("【%s】长度不能超过%d", label, field.getFieldLength()));
            }
        }
        return new ModelCheckResult(msgs.isEmpty(), msgs.isEmpty() ? "" : String.join("；", msgs));
    }

    // ---------------------------------------------------------------- helpers

    private List<ModelFields> selectFields(String tableName, String groupCode) {
        List<ModelFields> all = modelFieldsService.findByTableName(tableName);
        List<ModelFields> group = modelGroupService.findModelFields(tableName, groupCode);
        if (group.isEmpty()) {
            return all;
        }
        List<ModelFields> result = new ArrayList<>(group);
        all.stream().filter(this::isPrimary)
                .filter(p -> group.stream().noneMatch(g -> g.getFieldName().equalsIgnoreCase(p.getFieldName())))
                .forEach(p -> result.add(0, p));
        return result;
    }

    private String select(String tableName, List<ModelFields> fields) {
        if (fields == null || fields.isEmpty()) {
            return "select * from " + name(tableName);
        }
        List<String> columns = new ArrayList<>();
        boolean wkt = false;
        for (ModelFields field : fields) {
            String column = name(field.getFieldName());
            if (ModelFields.TYPE_GEOMETRY.equals(type(field))) {
                columns.add(String.format("st_astext(%s) as %s", column, column));
                if (!wkt && fields.stream().noneMatch(f -> WKT_KEY.equalsIgnoreCase(f.getFieldName()))) {
                    columns.add(String.format("st_astext(%s) as %s", column, WKT_KEY));
                    wkt = true;
                }
            } else {
                columns.add(column);
            }
        }
        return "select " + String.join(",", columns) + " from " + name(tableName);
    }

    private static String where(String where) {
        if (where == null || where.trim().isEmpty()) {
            return "";
        }
        String w = where.trim().replaceFirst("(?i)^and(\\s+|$)", "").trim();
        return w.isEmpty() ? "" : " where (" + w + ")";
    }

    private static String orderBy(String sort) {
        if (sort == null || sort.trim().isEmpty()) {
            return "";
        }
        String s = sort.trim();
        return s.toLowerCase().startsWith("order by") ? " " + s : " order by " + s;
    }

    private static String name(String name) {
        if (name == null || !NAME.matcher(name).matches()) {
            throw new RuntimeException("非法的表名或字段名：" + name);
        }
        return name;
    }

    private ModelFields primary(String tableName) {
        return primary(tableName, modelFieldsService.findByTableName(tableName));
    }

    private ModelFields primary(String tableName, List<ModelFields> fields) {
        return fields.stream().filter(this::isPrimary).findFirst()
                .orElseThrow(() -> new RuntimeException(String.format("【%s】表未配置主键", tableName)));
    }

    private boolean isPrimary(ModelFields field) {
        return field.getIsPrimary() != null && field.getIsPrimary() == 1;
    }

    private static String type(ModelFields field) {
        return field.getFieldType() == null ? ModelFields.TYPE_TEXT : field.getFieldType().trim();
    }

    private static Map<String, Object> lowerKeys(Map<?, ?> object) {
        Map<String, Object> values = new HashMap<>();
        object.forEach((k, v) -> {
            if (k != null) {
                values.put(k.toString().toLowerCase(), v);
            }
        });
        return values;
    }

    private static String holder(ModelFields field) {
        if (!ModelFields.TYPE_GEOMETRY.equals(type(field))) {
            return "?";
        }
        int srid = field.getSrid() == null ? DEFAULT_SRID : field.getSrid();
        return "(select case when left(ltrim(t.v),1) = '{' then st_setsrid(st_geomfromgeojson(t.v)," + srid
                + ") else st_setsrid(st_geomfromewkt(t.v)," + srid + ") end from (select cast(? as text) as v) t)";
    }

    /**
     * 转换为字段类型的值；空间字段为 WKT/GeoJSON 文本（JTS 几何的 toString 即 WKT）
     */
    private static Object convert(ModelFields field, Object value) {
        switch (type(field)) {
            case ModelFields.TYPE_INTEGER:
                if (blank(value)) return null;
                if (value instanceof Number) return ((Number) value).longValue();
                try {
                    return new BigDecimal(value.toString().trim()).longValueExact();
                } catch (NumberFormatException | ArithmeticException e) {
                    throw new RuntimeException("应为整数：" + value);
                }
            case ModelFields.TYPE_NUMBER:
                if (blank(value)) return null;
                if (value instanceof Number) return value;
                try {
                    return new BigDecimal(value.toString().trim());
                } catch (NumberFormatException e) {
                    throw new RuntimeException("应为数值：" + value);
                }
            case ModelFields.TYPE_DATE:
                if (blank(value)) return null;
                if (value instanceof Date) return new Timestamp(((Date) value).getTime());
                if (value instanceof Number) return new Timestamp(((Number) value).longValue());
                return new Timestamp(parseDate(value.toString().trim()).getTime());
            case ModelFields.TYPE_GEOMETRY:
                return blank(value) ? null : value.toString();
            default:
                if (value == null) return null;
                if (value instanceof Date) return new SimpleDateFormat(DATE_PATTERNS[0]).format((Date) value);
                return value.toString();
        }
    }

    private static boolean blank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static Date parseDate(String text) {
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        throw new RuntimeException("日期格式有误：" + text);
    }
}
