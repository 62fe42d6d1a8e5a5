/*
 * Replaces ${...} placeholders in values with data from a process task event or the clock. resolve
 * handles one value and resolveMap applies it to each map entry. resolveExpression splits off an
 * optional :format suffix, and resolveVariable turns the name into a value. All methods are static
 * and share no state.
 */
package com.garralin.zbph.biz.service.base.impl.processtasklistener;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.domain.base.ProcessTaskEvent;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 动态表达式解析器
 * 支持格式:
 * - ${now}              系统当前时间
 * - ${currentDate}      当前日期
 * - ${currentUserId}    当前用户ID
 * - ${currentUserName}  当前用户名
 * - ${processInstanceId} 流程实例ID
 * - ${now:yyyy-MM-dd}   带格式的日期
 */
public class DynamicExpressionResolver {

    /**
     * Group 1 captures the text up to the first closing brace, so "a${now}b" gives the group
     * "now".
     */
    private static final Pattern EXPRESSION_PATTERN = Pattern.compile("\\$\\{([^}]+)\\}");
    
    /**
     * 解析表达式
     * 
     * @param value 原始值
     * @param event 事件上下文
     * @return 解析后的值
     */
    public static Object resolve(Object value, ProcessTaskEvent event) {
        if (value == null) {
            return null;
        }
        
        // 只处理String类型的表达式
        if (!(value instanceof String)) {
            return value;
        }
        
        String strValue = (String) value;
        
        // 不包含表达式,直接返回
        if (!strValue.contains("${")) {
            return value;
        }
        
        // 如果整个值就是一个表达式(不需要拼接其他文本)
        Matcher matcher = EXPRESSION_PATTERN.matcher(strValue);
        // When the whole string is one placeholder the resolved object is returned as it is, so
        // ${currentUserId} can yield the id object rather than its text.
        if (matcher.matches()) {
            // 直接返回解析后的值(可能是对象类型)
            return resolveExpression(matcher.group(1), event);
        }
        
        // 处理包含其他文本的情况
        StringBuffer result = new StringBuffer();
        // matches() has already moved the matcher, so it must be reset before find() scans from
        // the start.
        matcher.reset();
        while (matcher.find()) {
            String expression = matcher.group(1);
            Object resolved = resolveExpression(expression, event);
            // A null result, such as currentUserName with no user, becomes empty text;
            // quoteReplacement makes $ and backslash in the value count as literal characters.
            String replacement = resolved != null ? resolved.toString() : "";
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        
        return result.toString();
    }
    
    /**
     * 解析单个表达式
     */
    private static Object resolveExpression(String expression, ProcessTaskEvent event) {
        if (StrUtil.isBlank(expression)) {
            return null;
        }
        
        // 分离表达式和格式
        String varName = expression;
        String format = null;
        int colonIndex = expression.indexOf(':');
        // A colon at index 0 is not taken as a format separator, so ":x" stays the whole name;
        // "now:yyyy-MM-dd" splits into now and yyyy-MM-dd, and "now:HH:mm" keeps HH:mm because
        // indexOf finds the first colon.
        if (colonIndex > 0) {
            varName = expression.substring(0, colonIndex).trim();
            format = expression.substring(colonIndex + 1).trim();
        }
        
        // 解析变量
        Object value = resolveVariable(varName, event);
        
        // 如果是日期类型,按指定格式(默认yyyy-MM-dd HH:mm:ss)进行格式化
        if (value instanceof Date) {
            // Only now and currentDate produce a Date, so a format only takes effect for them.
            format = format != null ? format : "yyyy-MM-dd HH:mm:ss";
            return DateUtil.format((Date) value, format);
        }
        
        return value;
    }
    
    /**
     * 解析变量
     */
    private static Object resolveVariable(String varName, ProcessTaskEvent event) {
        switch (varName) {
            case "now":
                // 当前时间
                return new Date();
                
            case "currentDate":
                // 当前日期
                return DateUtil.beginOfDay(new Date());
                
            // This case and the next two read the event, so they need a non-null event; now,
            // currentDate and unknown names do not read it.
            case "currentUserId":
                // 当前用户ID
                SysUser user = event.getSysUser();
                return user != null ? user.getId() : null;
                
            case "currentUserName":
                // 当前用户名
                SysUser sysUser = event.getSysUser();
                return sysUser != null ? sysUser.getUsername() : null;
                
            case "processInstanceId":
                // 流程实例ID
                return event.getInstance() != null ? event.getInstance().getId() : null;
                
            // The unknown name is written back without its format, so ${foo:bar} becomes ${foo}.
            default:
                // 未知变量,保持原表达式
                return "${" + varName + "}";
        }
    }
    
    /**
     * 解析Map中的所有表达式
     */
    public static Map<String, Object> resolveMap(Map<String, Object> values, ProcessTaskEvent event) {
        if (values == null) {
            return null;
        }
        
        // A new map is built, so the input map is not changed and its iteration order is not kept.
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            result.put(entry.getKey(), resolve(entry.getValue(), event));
        }
        return result;
    }
}
