/*
 * Null-safe blank checks: a string counts as blank when it is null or when trimming it leaves
 * nothing.
 */
package com.garralin.zbph.biz.supoort;

/**
 * 字符串工具
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 为空、空串或仅含空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
