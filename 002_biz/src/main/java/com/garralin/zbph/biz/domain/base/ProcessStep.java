/*
 * Holds the configuration of one workflow step: its own state and the states reached on pass,
 * refusal, reset, stop and revert, each with descriptive text, plus related roles, states,
 * operations, task listeners and a map of next states. The refusal fields may hold several
 * comma-separated entries. The helper methods split them into a list, or into a value-to-text map
 * that pairs entries by position.
 */
package com.garralin.zbph.biz.domain.base;

import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.garralin.zbph.biz.support.JsonObjectToStringDeserializer;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 工作流步骤实体类
 */
@Getter
@Setter
public class ProcessStep {

    /**
     * 步骤的状态
     */
    private String processState;

    private String processStateStr;

    /**
     * 通过状态
     */
    private String checkState;

    private String checkStateStr;

    /**
     * 拒绝状态
     */
    private String refusedState;

    private String refusedStateStr;

    /**
     * 重置状态
     */
    private String resetState;

    private String resetStateStr;

    /**
     * 停止状态
     */
    private String stopState;

    private String stopStateStr;

    /**
     * 撤回状态
     */
    private String revertState;

    private String revertStateStr;

    /**
     * 与此步骤相关或者可以处理此步骤的角色
     */
    private List<String> relatedRoles = new ArrayList<>();

    /**
     * 与此步骤相关或者可以处理此步骤的状态
     */
    private List<String> relateStates = new ArrayList<>();

    /**
     * 包含的业务
     */
    private List<ProcessOper> relateOpers = new ArrayList<>();

    /**
     * 步骤的处理方式
     */
    private List<TaskListenerDetail> taskListeners = new ArrayList<>();

    /**
     * 可以跳转的下一步骤
     */
    private Map<String,String> nextState = new HashMap<>();

    //扩展信息
    @JsonDeserialize(using = JsonObjectToStringDeserializer.class)
    private String extInfo;


    /**
     * Pairs entries by index, so refusedState "3,4" with refusedStateStr "A,B" gives {3=A, 4=B}.
     * refusedStateStr must be non-null and hold at least as many entries as refusedState, or
     * indexing throws.
     */
    public Map<String,String> getRefusedStatesMap(){
        if(StrUtil.isBlank(this.refusedState)){
            return new HashMap<>();
        }
        Map<String,String> result = new HashMap<>();
        String[] refusedStates = this.refusedState.split(",");
        String[] refusedStateStrs = this.refusedStateStr.split(",");
        for (int i = 0; i < refusedStates.length; i++) {
            // A state value that appears twice keeps the text of its last occurrence.
            result.put(refusedStates[i],refusedStateStrs[i]);
        }
        return result;
    }

    public List<String> getRefusedStates(){
        if(StrUtil.isBlank(this.refusedState)){
            return new ArrayList<>();
        }
        String[] refusedStates = this.refusedState.split(",");
        // Arrays.asList gives a fixed-size list backed by the split array, while a blank value
        // gets a new, growable empty list.
        return Arrays.asList(refusedStates);
    }

    /**
     * Entry i here is meant to describe entry i of getRefusedStates, the same positional pairing
     * that getRefusedStatesMap relies on.
     */
    public List<String> getResusedStateStrs(){
        if(StrUtil.isBlank(this.refusedStateStr)){
            return new ArrayList<>();
        }
        String[] refusedStates = this.refusedStateStr.split(",");
        return Arrays.asList(refusedStates);
    }

}
