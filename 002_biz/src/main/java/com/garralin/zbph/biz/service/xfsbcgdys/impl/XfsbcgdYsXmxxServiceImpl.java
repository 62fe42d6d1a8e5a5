/*
 * Project service built on the process base service over table tb_zbph_bcgdys_xmxx. It adds to the
 * process state map the states that come before two configured steps. It sets the iswy value on a
 * batch of projects and clears files on their linked rows when the value is 0. It also looks a
 * project up by its xmbh field.
 */
package com.garralin.zbph.biz.service.xfsbcgdys.impl;

import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmxx;
import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXzgdfw;
import com.garralin.zbph.biz.service.base.BaseFileService;
import com.garralin.zbph.biz.service.base.impl.AbstractProcessXmxxServiceImpl;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXmxxService;
import com.garralin.zbph.biz.service.xfsbcgdys.XfsbcgdYsXzgdfwService;
import com.garralin.zbph.sys.domain.SysUser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class XfsbcgdYsXmxxServiceImpl extends AbstractProcessXmxxServiceImpl<XfsbcgdYsXmxx> implements XfsbcgdYsXmxxService {
    private final static Logger log = LoggerFactory.getLogger(XfsbcgdYsXmxxServiceImpl.class);
    /**
     * Step codes passed to getBeforeProcessStates; when the properties are absent they default to
     * p01 and p05.
     */
    @Value("${biz.config.xfsbcgdys.process.cy:p01}")
    private String processCy;
    @Value("${biz.config.xfsbcgdys.process.wy:p05}")
    private String processWy;

    @Autowired
    private BaseFileService baseFileService;
    @Autowired
    private XfsbcgdYsXzgdfwService xzgdfwService;

    @Override
    public String getTableName() {
        return "tb_zbph_bcgdys_xmxx";
    }

    @Override
    public Map<String, Map<String, String>> getProcessStateMap(SysUser sysUser, String ysDicParent) {
        XfsbcgdYsXmxx t = getDefault();
        Map<String, Map<String, String>> map = super.getProcessStateMap(sysUser, ysDicParent);
        // These two entries are added on top of the inherited map, under the keys beforeInnerCheck
        // and beforeOuterCheck.
        Map<String, String> nj = processModelService.getBeforeProcessStates(t.getProcessModelGroup(),processCy);
        Map<String, String> wy = processModelService.getBeforeProcessStates(t.getProcessModelGroup(),processWy);
        map.put("beforeInnerCheck",nj);
        map.put("beforeOuterCheck",wy);
        return map;
    }

    @Override
    public void updateWy(String ids, Double type) {
        // ids is a comma-separated list, and blank input does nothing. An id with no matching
        // record is absent from the saved batch, but its linked files are still cleared below.
        if (StringUtils.isNotBlank(ids)){
            List<String> list = Arrays.asList(ids.split(","));
            List<XfsbcgdYsXmxx> xmxxList = this.findByIds(list);
            xmxxList.forEach(f -> f.setIswy(type));
            // type is unboxed here, so it must not be null; 0.0 takes this branch.
            if (type == 0){
                //非外业，将已上传文件删除
                for (String xmid : list) {
                    List<XfsbcgdYsXzgdfw> xzgdfws = xzgdfwService.findByPid(xmid);
                    //删除图斑关联文件
                    baseFileService.deleteByRelationIds(
                            xzgdfws.stream().map(m -> m.getId()).collect(Collectors.toList()),
                            "CCJZ");
                }
            }
            super.batchSaveOrUpdate(xmxxList, null);
        }
    }

    @Override
    public XfsbcgdYsXmxx findByXmbh(String xmbh) {
        XfsbcgdYsXmxx xmxx = getDefault();
        // For xmbh "A1" and a field name f, this produces the filter string Q_f_S_EQ=A1.
        return findOne("Q_"+xmxx.getXmbhFieldName()+"_S_EQ="+xmbh);
    }
}
