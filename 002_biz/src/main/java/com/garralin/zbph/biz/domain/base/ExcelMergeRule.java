/*
 * Holds two lists of field names, mergeFields and signFields, built from lists, from arrays, or
 * from a fastjson string.
 */
package com.garralin.zbph.biz.domain.base;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;

import lombok.Data;

import java.util.Arrays;
import java.util.List;

@Data
public class ExcelMergeRule {
    private List<String> mergeFields;
    private List<String> signFields;

    public static ExcelMergeRule of(List<String> mergeFields, List<String> signFields) {
        ExcelMergeRule rule = new ExcelMergeRule();
        rule.setMergeFields(mergeFields);
        rule.setSignFields(signFields);
        return rule;
    }

    /**
     * Arrays.asList wraps each array in a fixed-size list, so later add or remove calls on the
     * stored lists throw UnsupportedOperationException.
     */
    public static ExcelMergeRule of(String[] mergeFields, String[] signFields) {
        return ExcelMergeRule.of(Arrays.asList(mergeFields), Arrays.asList(signFields));
    }

    /**
     * A null or blank string returns null rather than an empty rule, so callers must check for
     * null.
     */
    public static ExcelMergeRule fromJson(String json) {
        if (StrUtil.isBlank(json)) return null;
        return JSON.parseObject(json, ExcelMergeRule.class);
    }

}
