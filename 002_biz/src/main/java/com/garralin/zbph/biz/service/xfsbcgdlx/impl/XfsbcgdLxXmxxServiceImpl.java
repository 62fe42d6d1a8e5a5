/*
 * Serves project records for table tb_zbph_bcgdlx_xmxx on top of AbstractProcessXmxxServiceImpl,
 * which supplies getDefault, findByIds, findOne and batchSaveOrUpdate. It adds the states before
 * two configured process nodes to the inherited process-state map. It also writes the outer-check
 * result or the check-finish time onto records given as comma-separated ids. Resetting the
 * outer-check result to 0 also deletes files linked to each project's range rows, found through
 * XfsbcgdLxXzgdfwService and removed through BaseFileService.
 */
package com.garralin.zbph.biz.service.xfsbcgdlx.impl;

import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXzgdfw;
import com.garralin.zbph.biz.service.base.BaseFileService;
import com.garralin.zbph.biz.service.base.ProcessModelService;
import com.garralin.zbph.biz.service.base.impl.AbstractProcessXmxxServiceImpl;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXmxxService;
import com.garralin.zbph.biz.service.xfsbcgdlx.XfsbcgdLxXzgdfwService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 项目信息Service
 */
@Service
public class XfsbcgdLxXmxxServiceImpl extends AbstractProcessXmxxServiceImpl<XfsbcgdLxXmxx> implements XfsbcgdLxXmxxService {

    /**
     * 内检流程节点id
     */
    @Value("${biz.config.xfsbcgdlx.process.cy:p01}")
    private String processCy;

    /**
     * 外检流程节点id
     */
    @Value("${biz.config.xfsbcgdlx.process.wy:p05}")
    private String processWy;

    @Autowired
    private ProcessModelService processModelService;

    @Autowired
    BaseFileService baseFileService;

    @Autowired
    private XfsbcgdLxXzgdfwService xzgdfwService;

    @Override
    public String getTableName() {
        return "tb_zbph_bcgdlx_xmxx";
    }

    /**
     * 获取单据状态分布
     *
     * @param sysUser 用户
     * @return 分布集合（key：阶段key，value：阶段的具体状态和名称集合，key：状态key，value：名称）
     */
    @Override
    public Map<String, Map<String, String>> getProcessStateMap(SysUser sysUser, String group) {
        // The template entity is used only to read its process model group, which both state
        // lookups below need.
        XfsbcgdLxXmxx t = getDefault();
        Map<String, Map<String, String>> map = super.getProcessStateMap(sysUser, group);
        // 获取内检前状态
        Map<String, String> nj = processModelService.getBeforeProcessStates(t.getProcessModelGroup(), processCy);
        // 获取外检前状态
        Map<String, String> wy = processModelService.getBeforeProcessStates(t.getProcessModelGroup(), processWy);
        // Two stage keys are added to the inherited map, holding the states before node processCy
        // (default p01) and processWy (default p05). An inherited entry under either key is
        // replaced.
        map.put("beforeInnerCheck", nj);
        map.put("beforeOuterCheck", wy);
        return map;
    }

    /**
     * 外检状态修改
     *
     * @param ids  id集合，逗号分隔
     * @param type 外检申请结果 0未申请；1已申请，待审核；2已通过；3不通过
     */
    @Override
    public void updateWy(String ids, Double type) {
        if (StringUtils.isNotBlank(ids)) {
            // e.g. "a,b" handles ids a and b, and a blank ids string skips the whole method.
            List<String> list = Arrays.asList(ids.split(","));
            List<XfsbcgdLxXmxx> xmxxList = findByIds(list);
            xmxxList.forEach(f -> f.setIswy(type));
            // type is unboxed, so 0.0 matches. For each listed project, files of kind "JHJZ"
            // linked to its range-row ids are deleted.
            if (type == 0) {
                for (String xmid : list) {
                    List<XfsbcgdLxXzgdfw> xzgdfws = xzgdfwService.findByPid(xmid);
                    baseFileService.deleteByRelationIds(xzgdfws.stream().map(m -> m.getId()).collect(Collectors.toList()), "JHJZ");
                }
            }
            // All changed records are saved in one batch, after any file cleanup.
            super.batchSaveOrUpdate(xmxxList, null);
        }
    }

    /**
     * 更新流程质检完成时间
     *
     * @param ids        id集合，逗号分隔
     * @param cyFinishTime 时间
     */
    @Override
    public void updateDataVerifyTime(String ids, Date cyFinishTime) {
        if (StringUtils.isNotBlank(ids)) {
            List<String> list = Arrays.asList(ids.split(","));
            List<XfsbcgdLxXmxx> xmxxList = findByIds(list);
            // The same time is written to every listed record.
            xmxxList.forEach(f -> f.setCyFinishTime(cyFinishTime));
            super.batchSaveOrUpdate(xmxxList, null);
        }
    }

    @Override
    public XfsbcgdLxXmxx findByXmbh(String xmbh) {
        XfsbcgdLxXmxx xmxx = getDefault();

        // e.g. with field name xmbh and value A1 the filter is Q_xmbh_S_EQ=A1, which goes to the
        // inherited findOne.
        return findOne("Q_" + xmxx.getXmbhFieldName() + "_S_EQ=" + xmbh);
    }
}
