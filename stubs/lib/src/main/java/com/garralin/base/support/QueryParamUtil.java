/*
 * Stand-in for com.garralin.base.support.QueryParamUtil (outside library, not served by any registry).
 * Parses the filter syntax Q_<field>_<S|N>_<EQ|IN|LK|NE|NOTIN>=value;... and the sort syntax
 * SORT_<field>_<ASC|DESC>;... (field names may contain underscores: type and operator are read from the right).
 */
package com.garralin.base.support;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.data.domain.Sort;

public class QueryParamUtil {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

    private QueryParamUtil() {
    }

    /**
     * 排序参数转为 Spring Data 的 Sort；为空时不排序
     */
    public static Sort parseSortParams(String sortParam) {
        List<Sort.Order> orders = new ArrayList<>();
        for (String[] sort : parseSorts(sortParam)) {
            orders.add("DESC".equals(sort[1]) ? Sort.Order.desc(sort[0]) : Sort.Order.asc(sort[0]));
        }
        return orders.isEmpty() ? Sort.unsorted() : Sort.by(orders);
    }

    /** 一个过滤条件 */
    static final class Condition {
        final String field;
        final String type;
        final String op;
        final String value;

        Condition(String field, String type, String op, String value) {
            this.field = field;
            this.type = type;
            this.op = op;
            this.value = value;
        }

        List<String> items() {
            List<String> list = new ArrayList<>();
            for (String item : value.split(",")) {
                list.add(item.trim());
            }
            return list;
        }

        Object typed(String raw) {
            if ("N".equals(type)) {
                try {
                    return new BigDecimal(raw.trim());
                } catch (NumberFormatException e) {
                    throw new RuntimeException("查询参数应为数值：" + field + "=" + raw);
                }
            }
            return raw;
        }
    }

    static List<Condition> parseFilters(String filterParam) {
        List<Condition> list = new ArrayList<>();
        if (filterParam == null) {
            return list;
        }
        for (String part : filterParam.split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = (eq < 0 ? part : part.substring(0, eq)).trim();
            String value = eq < 0 ? "" : part.substring(eq + 1);
            String[] seg = key.split("_");
            if (!key.startsWith("Q_") || seg.length < 4) {
                throw new RuntimeException("查询参数格式有误：" + part);
            }
            String op = seg[seg.length - 1].toUpperCase();
            String type = seg[seg.length - 2].toUpperCase();
            String field = key.substring(2, key.length() - op.length() - type.length() - 2);
            if (!NAME.matcher(field).matches()) {
                throw new RuntimeException("查询参数格式有误：" + part);
            }
            if (!"S".equals(type) && !"N".equals(type)) {
                throw new RuntimeException("不支持的查询参数类型：" + part);
            }
            switch (op) {
                case "EQ": case "NE": case "LK": case "IN": case "NOTIN":
                    break;
                default:
                    throw new RuntimeException("不支持的查询操作：" + part);
            }
            list.add(new Condition(field, type, op, value));
        }
        return list;
    }

    /** [field, ASC|DESC] */
    static List<String[]> parseSorts(String sortParam) {
        List<String[]> list = new ArrayList<>();
        if (sortParam == null) {
            return list;
        }
        for (String part : sortParam.split(";")) {
            String key = part.trim();
            if (key.isEmpty()) {
                continue;
            }
            int last = key.lastIndexOf('_');
            String dir = last < 0 ? "" : key.substring(last + 1).toUpperCase();
            if (!key.startsWith("SORT_") || last <= 5 || !("ASC".equals(dir) || "DESC".equals(dir))) {
                throw new RuntimeException("排序参数格式有误：" + part);
            }
            String field = key.substring(5, last);
            if (!NAME.matcher(field).matches()) {
                throw new RuntimeException("排序参数格式有误：" + part);
            }
            list.add(new String[]{field, dir});
        }
        return list;
    }
}
