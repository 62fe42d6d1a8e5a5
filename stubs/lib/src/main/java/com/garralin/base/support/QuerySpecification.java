/*
 * Stand-in for com.garralin.base.support.QuerySpecification (outside library, not served by any registry).
 * A JPA Specification built from the filter syntax of QueryParamUtil over entity property names; values are
 * converted to the property's type.
 */
package com.garralin.base.support;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

public class QuerySpecification<T> implements Specification<T> {

    private final String filterParam;

    public QuerySpecification(String filterParam) {
        this.filterParam = filterParam;
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
        List<Predicate> predicates = new ArrayList<>();
        for (QueryParamUtil.Condition c : QueryParamUtil.parseFilters(filterParam)) {
            Path<Object> path = root.get(c.field);
            Class<?> javaType = path.getJavaType();
            switch (c.op) {
                case "EQ":
                    predicates.add(cb.equal(path, convert(c.value, javaType)));
                    break;
                case "NE":
                    predicates.add(cb.or(cb.notEqual(path, convert(c.value, javaType)), cb.isNull(path)));
                    break;
                case "LK":
                    predicates.add(cb.like(path.as(String.class), "%" + c.value + "%"));
                    break;
                default:
                    CriteriaBuilder.In<Object> in = cb.in(path);
                    c.items().forEach(i -> in.value(convert(i, javaType)));
                    predicates.add("IN".equals(c.op) ? in : cb.not(in));
            }
        }
        return cb.and(predicates.toArray(new Predicate[0]));
    }

    private static Object convert(String value, Class<?> type) {
        String v = value.trim();
        try {
            if (type == Integer.class || type == int.class) return Integer.valueOf(new BigDecimal(v).intValueExact());
            if (type == Long.class || type == long.class) return Long.valueOf(new BigDecimal(v).longValueExact());
            if (type == Double.class || type == double.class) return Double.valueOf(v);
            if (type == Float.class || type == float.class) return Float.valueOf(v);
            if (type == BigDecimal.class) return new BigDecimal(v);
            if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(v) || "1".equals(v);
            if (Date.class.isAssignableFrom(type)) return java.sql.Timestamp.valueOf(v.length() == 10 ? v + " 00:00:00" : v);
            if (type.isEnum()) {
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(v)) return constant;
                }
            }
        } catch (RuntimeException e) {
            throw new RuntimeException("查询参数值有误：" + value);
        }
        return value;
    }
}
