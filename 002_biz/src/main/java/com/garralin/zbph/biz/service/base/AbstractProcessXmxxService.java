/*
 * Declares operations on BaseProcessXmxx entities: loading them by process ids, moving a batch of
 * process ids on with pass, forcePass, revert, refuse, stop or reset, and querying, paging,
 * counting and exporting records by EnumProcessStateType. Every such move takes the acting
 * SysUser, an operId, a remark, a geoJson string and a commonFormData string, and most have a
 * second form that adds an EnumIsCheck. It builds on AbstractXmxxService, so the plain entity
 * operations are inherited.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.constant.base.EnumIsCheck;
import com.garralin.zbph.biz.constant.base.EnumProcessStateType;
import com.garralin.zbph.biz.domain.base.BaseProcessXmxx;
import com.garralin.zbph.biz.domain.base.ExcelMergeRule;
import com.garralin.zbph.biz.domain.base.ProcessModel;
import com.garralin.zbph.biz.domain.base.ProcessOper;
import com.garralin.zbph.biz.domain.base.ProcessStep;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;

import org.springframework.data.domain.Page;

public interface AbstractProcessXmxxService<T extends BaseProcessXmxx> extends AbstractXmxxService<T> {

    List<T> findByProcessIds(List<String> processIds);

    void pass(List<String> processIds, @NotNull SysUser curUser, String operId, String remark, String geoJson, String commonFormData);

    void forcePass(List<String> processIds, @NotNull SysUser curUser, String operId, String remark, String geoJson, String commonFormData);

    void revert(List<String> processIds, @NotNull SysUser curUser, String operId, String remark, String geoJson, String commonFormData);

    void refuse(List<String> processIds, SysUser curUser, String operId, String remark, String geoJson, String commonFormData);

    void stop(List<String> processIds, SysUser curUser, String operId, String remark, String geoJson, String commonFormData);

    void pass(List<String> processIds, @NotNull SysUser curUser, String operId, String remark, String geoJson, String commonFormData, EnumIsCheck isCheck);

    void forcePass(List<String> processIds, @NotNull SysUser curUser, String operId, String remark, String geoJson, String commonFormData, EnumIsCheck isCheck);

    void revert(List<String> processIds, @NotNull SysUser curUser, String operId, String remark, String geoJson, String commonFormData, EnumIsCheck isCheck);

    void refuse(List<String> processIds, SysUser curUser, String operId, String remark, String geoJson, String commonFormData, EnumIsCheck isCheck);

    /**
     * refuseProcessId sits between operId and remark; all three are Strings, so a misordered call
     * still compiles.
     */
    void refuse(List<String> processIds, SysUser curUser, String operId, String refuseProcessId, String remark, String geoJson, String commonFormData, EnumIsCheck isCheck);

    void stop(List<String> processIds, SysUser curUser, String operId, String remark, String geoJson, String commonFormData, EnumIsCheck isCheck);

    /**
     * reset is declared only in the form that takes an EnumIsCheck.
     */
    void reset(List<String> processIds, SysUser curUser, String operId, String remark, String geoJson, String commonFormData, EnumIsCheck isCheck);

    T findByProcessId(String processId);

    ProcessModel findProcessModel(SysUser curUser, String operId);

    /**
     * This findByProcessIds overload also takes a list of field names.
     */
    List<T> findByProcessIds(List<String> processIds, List<String> fields);

    /**
     * xzq and sbfs are Strings after sortParam, isContainChildren is the flag before the paging
     * pair, and page and size are the last two ints.
     */
    Page<T> findPageByFilter(SysUser curUser, String filterParam, EnumProcessStateType processState, String sortParam, String xzq, String sbfs, boolean isContainChildren, int page, int size);

    Map<String, Map<String, String>> getProcessStateMap(SysUser curUser, String authCheck);

    ProcessModel getProcessModelByXmid(String xmid);

    Map<String, ProcessOper> getProcessOperMap(SysUser curUser, String xmid);

    void exportExcelByProcessState(HttpServletResponse response, String fileName, SysUser curUser, String xmlx, EnumProcessStateType processState, String filterParam, String sortParam, String xzq, Map<String, Map> columns, String sheetName, boolean isContainChildren);

    void exportExcelByProcessState(HttpServletResponse response, String fileName, SysUser curUser, String xmlx, EnumProcessStateType processState, String filterParam, String sortParam, String xzq, Map<String, Map> columns, String sheetName, boolean isContainChildren, ExcelMergeRule excelMergeRule);

    ProcessStep getCurProcessStep(String id);

    /**
     * Takes the same sbfs and isContainChildren arguments as the paging query and returns Long
     * counts keyed by String.
     */
    Map<String, Long> getCountGroupByProcessState(SysUser user, String filterParam, String sbfs, boolean isContainChildren);
}
