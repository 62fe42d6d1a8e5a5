/*
 * Button configuration for business flows, listing for given business states and role codes which
 * operations are enabled, disabled or only displayed. All five lists start out empty and non-null.
 * relatedRoles and disableOpers get their lists from field initializers, and the other three get
 * theirs in the constructor. Getters return the stored list itself, so callers can change the
 * configuration in place. equals and hashCode are built from all five lists.
 */
package com.garralin.zbph.biz.domain.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务流程相关按钮配置模型
 */
public class ProcessOper {

    //关联的业务状态
    private List<String> relatedStates;
    //角色代码
    private List<String> relatedRoles = new ArrayList<>();
    //可用操作
    private List<String> enableOpers;
    //不可用操作
    private List<String> disableOpers = new ArrayList<>();
    //仅显示而不可执行的操作
    private List<String> displayOpers;

    /**
     * The field initializers run before this body, so once construction finishes none of the five
     * lists is null.
     */
    public ProcessOper(){
        enableOpers = new ArrayList<>();
        relatedStates = new ArrayList<>();
        displayOpers = new ArrayList<>();
    }


    public List<String> getRelatedStates() {
        return this.relatedStates;
    }

    public List<String> getRelatedRoles() {
        return this.relatedRoles;
    }

    public List<String> getEnableOpers() {
        return this.enableOpers;
    }

    public List<String> getDisableOpers() {
        return this.disableOpers;
    }

    public List<String> getDisplayOpers() {
        return this.displayOpers;
    }

    /**
     * Each setter keeps the passed reference as is. Passing null makes the matching getter return
     * null, and equals treats null as different from an empty list.
     */
    public void setRelatedStates(List<String> relatedStates) {
        this.relatedStates = relatedStates;
    }

    public void setRelatedRoles(List<String> relatedRoles) {
        this.relatedRoles = relatedRoles;
    }

    public void setEnableOpers(List<String> enableOpers) {
        this.enableOpers = enableOpers;
    }

    public void setDisableOpers(List<String> disableOpers) {
        this.disableOpers = disableOpers;
    }

    public void setDisplayOpers(List<String> displayOpers) {
        this.displayOpers = displayOpers;
    }

    /**
     * Uses List.equals for each field, which depends on order. For example, enableOpers of
     * ["a","b"] and ["b","a"] make two objects unequal even when all else matches.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ProcessOper)) return false;
        final ProcessOper other = (ProcessOper) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$relatedStates = this.getRelatedStates();
        final Object other$relatedStates = other.getRelatedStates();
        if (this$relatedStates == null ? other$relatedStates != null : !this$relatedStates.equals(other$relatedStates))
            return false;
        final Object this$relatedRoles = this.getRelatedRoles();
        final Object other$relatedRoles = other.getRelatedRoles();
        if (this$relatedRoles == null ? other$relatedRoles != null : !this$relatedRoles.equals(other$relatedRoles))
            return false;
        final Object this$enableOpers = this.getEnableOpers();
        final Object other$enableOpers = other.getEnableOpers();
        if (this$enableOpers == null ? other$enableOpers != null : !this$enableOpers.equals(other$enableOpers))
            return false;
        final Object this$disableOpers = this.getDisableOpers();
        final Object other$disableOpers = other.getDisableOpers();
        if (this$disableOpers == null ? other$disableOpers != null : !this$disableOpers.equals(other$disableOpers))
            return false;
        final Object this$displayOpers = this.getDisplayOpers();
        final Object other$displayOpers = other.getDisplayOpers();
        if (this$displayOpers == null ? other$displayOpers != null : !this$displayOpers.equals(other$displayOpers))
            return false;
        return true;
    }

    /**
     * Override this in a subclass with extra state so that equals stays symmetric against plain
     * ProcessOper objects.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ProcessOper;
    }

    /**
     * Combines the five list hashes as result * 59 + listHash, with 43 for a null list. Because
     * the lists are returned live and can be changed, adding an entry after the object is placed
     * in a HashSet or used as a HashMap key changes its hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $relatedStates = this.getRelatedStates();
        result = result * PRIME + ($relatedStates == null ? 43 : $relatedStates.hashCode());
        final Object $relatedRoles = this.getRelatedRoles();
        result = result * PRIME + ($relatedRoles == null ? 43 : $relatedRoles.hashCode());
        final Object $enableOpers = this.getEnableOpers();
        result = result * PRIME + ($enableOpers == null ? 43 : $enableOpers.hashCode());
        final Object $disableOpers = this.getDisableOpers();
        result = result * PRIME + ($disableOpers == null ? 43 : $disableOpers.hashCode());
        final Object $displayOpers = this.getDisplayOpers();
        result = result * PRIME + ($displayOpers == null ? 43 : $displayOpers.hashCode());
        return result;
    }

    /**
     * Prints each list through its own toString, so every configured state, role and operation
     * code appears in the output.
     */
    public String toString() {
        return "ProcessOper(relatedStates=" + this.getRelatedStates() + ", relatedRoles=" + this.getRelatedRoles() + ", enableOpers=" + this.getEnableOpers() + ", disableOpers=" + this.getDisableOpers() + ", displayOpers=" + this.getDisplayOpers() + ")";
    }

}
