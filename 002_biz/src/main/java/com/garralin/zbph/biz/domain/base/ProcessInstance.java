/*
 * JPA entity for table tb_zbph_process_instance. It holds an instance id, its model id, and
 * code/text pairs for process state and check state. The linked ProcessModel is @Transient, so
 * persistence never reads or writes it and calling code must set it after loading. equals,
 * hashCode and toString each cover all seven fields, including processModel.
 */
package com.garralin.zbph.biz.domain.base;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "tb_zbph_process_instance")
public class ProcessInstance {

    /**
     * Primary key in column f_id. No generation strategy is declared, so the caller must assign
     * the String before saving.
     */
    @Id
    @Column(name = "f_id")
    private String id;
    @Column(name = "f_modelid")
    private String modelId;
    /**
     * processState and processStateStr sit in separate columns and nothing here keeps them
     * consistent, so code that changes one should set the other too.
     */
    @Column(name = "f_processstate")
    private String processState;
    @Column(name = "f_processstatestr")
    private String processStateStr;
    /**
     * Same code/text pairing as the process state fields, stored in f_checkstate and
     * f_checkstatestr.
     */
    @Column(name = "f_checkstate")
    private String checkstate;
    @Column(name = "f_checkstatestr")
    private String checkStateStr;
    /**
     * Not mapped to any column, so it stays null on a freshly loaded entity until something calls
     * setProcessModel.
     */
    @Transient
    private ProcessModel processModel;


    public String getId() {
        return this.id;
    }

    public String getModelId() {
        return this.modelId;
    }

    public String getProcessState() {
        return this.processState;
    }

    public String getProcessStateStr() {
        return this.processStateStr;
    }

    public String getCheckstate() {
        return this.checkstate;
    }

    public String getCheckStateStr() {
        return this.checkStateStr;
    }

    public ProcessModel getProcessModel() {
        return this.processModel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setProcessState(String processState) {
        this.processState = processState;
    }

    public void setProcessStateStr(String processStateStr) {
        this.processStateStr = processStateStr;
    }

    public void setCheckstate(String checkstate) {
        this.checkstate = checkstate;
    }

    public void setCheckStateStr(String checkStateStr) {
        this.checkStateStr = checkStateStr;
    }

    public void setProcessModel(ProcessModel processModel) {
        this.processModel = processModel;
    }

    /**
     * Compares every field in order with null-safe checks, so equality depends on more than the
     * id. Two copies of the same row stop being equal once only one has processModel set.
     * other.canEqual(this) lets a subclass that overrides canEqual refuse equality with a plain
     * ProcessInstance.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ProcessInstance)) return false;
        final ProcessInstance other = (ProcessInstance) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$modelId = this.getModelId();
        final Object other$modelId = other.getModelId();
        if (this$modelId == null ? other$modelId != null : !this$modelId.equals(other$modelId)) return false;
        final Object this$processState = this.getProcessState();
        final Object other$processState = other.getProcessState();
        if (this$processState == null ? other$processState != null : !this$processState.equals(other$processState))
            return false;
        final Object this$processStateStr = this.getProcessStateStr();
        final Object other$processStateStr = other.getProcessStateStr();
        if (this$processStateStr == null ? other$processStateStr != null : !this$processStateStr.equals(other$processStateStr))
            return false;
        final Object this$checkstate = this.getCheckstate();
        final Object other$checkstate = other.getCheckstate();
        if (this$checkstate == null ? other$checkstate != null : !this$checkstate.equals(other$checkstate))
            return false;
        final Object this$checkStateStr = this.getCheckStateStr();
        final Object other$checkStateStr = other.getCheckStateStr();
        if (this$checkStateStr == null ? other$checkStateStr != null : !this$checkStateStr.equals(other$checkStateStr))
            return false;
        final Object this$processModel = this.getProcessModel();
        final Object other$processModel = other.getProcessModel();
        if (this$processModel == null ? other$processModel != null : !this$processModel.equals(other$processModel))
            return false;
        return true;
    }

    /**
     * A subclass adding fields overrides this to reject objects not of its own type, which keeps
     * equals symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ProcessInstance;
    }

    /**
     * Each field is folded in as result * 59 + fieldHash, with 43 for a null field. Starting from
     * 1, a null id gives 1*59+43 = 102, then a null modelId gives 102*59+43 = 6061. Changing any
     * field after the object is placed in a hash-based collection changes its hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $modelId = this.getModelId();
        result = result * PRIME + ($modelId == null ? 43 : $modelId.hashCode());
        final Object $processState = this.getProcessState();
        result = result * PRIME + ($processState == null ? 43 : $processState.hashCode());
        final Object $processStateStr = this.getProcessStateStr();
        result = result * PRIME + ($processStateStr == null ? 43 : $processStateStr.hashCode());
        final Object $checkstate = this.getCheckstate();
        result = result * PRIME + ($checkstate == null ? 43 : $checkstate.hashCode());
        final Object $checkStateStr = this.getCheckStateStr();
        result = result * PRIME + ($checkStateStr == null ? 43 : $checkStateStr.hashCode());
        final Object $processModel = this.getProcessModel();
        result = result * PRIME + ($processModel == null ? 43 : $processModel.hashCode());
        return result;
    }

    /**
     * Embeds processModel through its own toString, so the output grows with whatever that model
     * prints.
     */
    public String toString() {
        return "ProcessInstance(id=" + this.getId() + ", modelId=" + this.getModelId() + ", processState=" + this.getProcessState() + ", processStateStr=" + this.getProcessStateStr() + ", checkstate=" + this.getCheckstate() + ", checkStateStr=" + this.getCheckStateStr() + ", processModel=" + this.getProcessModel() + ")";
    }
}
