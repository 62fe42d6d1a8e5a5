/*
 * Stand-in for com.garralin.base.support.QueryParamManageUtil (outside library, not served by any registry).
 * Turns the filter/sort syntax of QueryParamUtil into SQL over column names, values bound as parameters.
 */
package com.garralin.base.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryParamManageUtil {

    private QueryParamManageUtil() {
    }

    /**
     * 过滤参数转为 where 条件（不带前导 and）和参数值
     */
    public static QueryParamRes parseQueryFilterParams(String filterParam) {
        List<String> where = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (QueryParamUtil.Condition c : QueryParamUtil.parseFilters(filterParam)) {
            switch (c.op) {
                case "EQ":
                    where.add(c.field + " = ?");
                    values.add(c.typed(c.value));
                    break;
                case "NE":
                    where.add("(" + c.field + " <> ? or " + c.field + " is null)");
                    values.add(c.typed(c.value));
                    break;
                case "LK":
                    where.add("cast(" + c.field + " as text) like ?");
                    values.add("%" + c.value + "%");
                    break;
                default:
                    List<String> items = c.items();
                    where.add(c.field + ("IN".equals(c.op) ? " in (" : " not in (")
                            + String.join(",", Collections.nCopies(items.size(), "?")) + ")");
                    items.forEach(i -> values.add(c.typed(i)));
            }
        }
        return new QueryParamRes(String.join(" and ", where), values.toArray());
    }

    /**
     * 排序参数转为 order by 子句；为空时返回空串
     */
    public static String parseSortParams(String sortParam) {
        List<String> orders = new ArrayList<>();
        for (String[] sort : QueryParamUtil.parseSorts(sortParam)) {
            orders.add(sort[0] + " " + sort[1].toLowerCase());
        }
        return orders.isEmpty() ? "" : "order by " + String.join(",", orders);
    }
}
