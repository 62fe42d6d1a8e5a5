/*
 * Defines the process-state codes, each pairing a string code with a Chinese description, and
 * serializes them to JSON through JsonEnumSerializer. fromValue turns a code back into its
 * constant, and getAll returns every constant in declaration order.
 */
package com.garralin.zbph.biz.constant.base;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.garralin.zbph.biz.supoort.JsonEnumSerializer;

import java.util.ArrayList;
import java.util.List;

@JsonSerialize(using = JsonEnumSerializer.class)
public enum EnumProcessStateType implements BaseEnum {
    /*
    * 完成备案
    * */
    Completed("completed","完成备案"),
    /*待办
    */
    Undo("undo","待办"),

    /*已办
    */
    Done("done","已办"),

    /*回退
    */
    Refused("refused","回退"),

    /*审核
      */
    Audit("audit","审核中"),

    All("all","当前用户所有环节"),

    Whole("whole","整个流程的所有环节"),

    Current("current","待办，排除回退"),

    undoLast("undoLast", "待办中的最后一个环节"),

    Revert("revert", "撤回"),

    Stoped("stop", "已终止"),

    Unstop("unstop", "待终止");


    /**
     * This is the code that toValue returns and fromValue matches. It does not always equal the
     * constant name: Stoped uses "stop" and undoLast keeps its mixed case.
     */
    private final String value;

    private final String desc;

    /**
     * Scans the constants in order and compares codes case-sensitively. fromValue("stop") returns
     * Stoped, but "Stop", "undolast" or null all return null.
     */
    public static EnumProcessStateType fromValue(String value) {
        for (EnumProcessStateType type : EnumProcessStateType.values()) {
            if (type.toValue().equals(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Builds a new mutable list on every call, so a caller can change its copy without affecting
     * other callers.
     */
    public static List<EnumProcessStateType> getAll(){
        List<EnumProcessStateType> all=new ArrayList<>();
        for (EnumProcessStateType type : EnumProcessStateType.values()) {
            all.add(type);
        }
        return all;
    }

    EnumProcessStateType(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String toValue() {
        return this.value;
    }

}
