/*
 * Adds a process-instance id, process state, state text and check flag to a project record. Each
 * value is stored through the inherited get and put under a column name returned by an overridable
 * method. getProcessModelGroup is left for each subclass to supply.
 */
package com.garralin.zbph.biz.domain.base;

/**
 * 带审批流程的项目信息基类：在项目信息上加流程实例、流程状态、审核标志。
 */
public abstract class BaseProcessXmxx extends BaseXmxx {

    /**
     * 流程模型分组（按分组查找流程模型）
     */
    public abstract String getProcessModelGroup();

    /**
     * Subclasses override these name methods to point the accessors below at other columns.
     */
    public String getProcessIdFieldName() { return "f_processid"; }
    public String getProcessstateFieldName() { return "f_processstate"; }
    public String getProcessStateStrFieldName() { return "f_processstatestr"; }
    public String getIsCheckFieldName() { return "f_ischeck"; }

    public String getProcessId() { return obj2Str(get(getProcessIdFieldName())); }
    public void setProcessId(String v) { put(getProcessIdFieldName(), v); }

    public String getProcessState() { return obj2Str(get(getProcessstateFieldName())); }
    public void setProcessState(String v) { put(getProcessstateFieldName(), v); }

    public String getProcessStateStr() { return obj2Str(get(getProcessStateStrFieldName())); }
    public void setProcessStateStr(String v) { put(getProcessStateStrFieldName(), v); }

    /**
     * Returns null when no value is stored, instead of passing null to obj2Int.
     */
    public Integer getIsCheck() {
        Object v = get(getIsCheckFieldName());
        return v == null ? null : obj2Int(v);
    }
    public void setIsCheck(Integer v) { put(getIsCheckFieldName(), v); }
}
