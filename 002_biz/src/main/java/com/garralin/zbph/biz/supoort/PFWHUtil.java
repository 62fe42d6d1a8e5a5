/*
 * Checks an approval document number against a project year and reports the outcome as a
 * ValidationResult instead of throwing. The checks run in a fixed order and the first failure
 * wins: blank input, format, year parsing, the 1900–2099 range, then equality with the project
 * year.
 */
package com.garralin.zbph.biz.supoort;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

/**
 * 批复文号校验工具类
 * 校验批复文号中的年份是否与立项年份一致
 */
public class PFWHUtil {

    // pfwh正则表达式：匹配“***〔年份〕***”格式，年份为4位数字  ***，数字，***都是非空的字符
    private static final Pattern PFWH_PATTERN = Pattern.compile("^([^ 〔〕]+)〔(\\d{4})〕([^〔〕]+)$");

    /**
     * Demo run: the year 2022 differs from 2025, so this prints a failed result with the mismatch
     * message.
     */
    public static void main(String[] args) {
        ValidationResult result = validate("示例单位〔2022〕18号", 2025);
        System.out.println(result);
    }

    /**
     * 校验批复文号与立项年份是否匹配
     *
     * @param pfwh     批复文号
     * @param lxnf 立项年份（4位数字）
     * @return 校验结果对象
     */
    public static ValidationResult validate(String pfwh, Integer lxnf) {
        // 检查批复文号是否为空
        if (pfwh == null || pfwh.trim().isEmpty()) {
            return new ValidationResult(false, "批复文号不能为空");
        }

        // 使用正则表达式匹配批复文号
        Matcher matcher = PFWH_PATTERN.matcher(pfwh);
        // The ^ and $ anchors make find() a whole-string match. For "示例单位〔2022〕18号", group 2 is
        // "2022".
        if (!matcher.find()) {
            return new ValidationResult(false, "批复文号格式不符合***〔年份〕***要求");
        }

        // 提取批复文号中的年份
        int approvalYear;
        try {
            // Group 2 is exactly four ASCII digits, so the parsed value lies between 0 and 9999
            // before the range check.
            approvalYear = Integer.parseInt(matcher.group(2));
        } catch (NumberFormatException e) {
            return new ValidationResult(false, "批复文号中的年份格式无效");
        }

        // 检查年份范围
        if (approvalYear < 1900 || approvalYear > 2099) {
            return new ValidationResult(false, "批复文号中的年份超出有效范围（1900-2099）");
        }

        // 验证年份一致性
        if (lxnf != null && approvalYear != lxnf) {
            return new ValidationResult(false,
                    String.format(" 批复文号中的年份%d与项目年份%d不一致", approvalYear, lxnf));
        }

        return new ValidationResult(true, "校验通过");
    }

    /**
     * 校验结果数据类
     */
    @Data
    public static class ValidationResult {
        private final boolean valid;     // 校验是否通过
        private final String message;    // 校验信息

        public ValidationResult(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }

    }
}
