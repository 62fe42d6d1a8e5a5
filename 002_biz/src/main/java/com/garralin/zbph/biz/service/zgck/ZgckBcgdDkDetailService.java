/*
 * Declares queries that join ZgckBcgdDkDetail rows to their ZBKDKDetail entries and projects, plus
 * a bulk save; the implementation resolves these links by zbid and xmid.
 */
package com.garralin.zbph.biz.service.zgck;

import com.garralin.zbph.biz.domain.zgck.ZgckBcgdDkDetail;
import com.garralin.zbph.biz.service.base.BaseXmglxxServiceT;

import java.util.List;
import java.util.Map;

public interface ZgckBcgdDkDetailService extends BaseXmglxxServiceT<ZgckBcgdDkDetail> {
    public List<ZgckBcgdDkDetail> findByzbId(String zbId);

    /**
     * 通过总坐标库项目编号获取项目id
     * @param xmbh
     * @return
     */
    public List<String> findXmIdByXmbh(String xmbh);

    /**
     * 通过项目批次号统计落入项目数量
     * @param xmbhs
     * @return
     */
    public Map<String,Integer> countByXmbhs(List<String> xmbhs);

    public void updateBatch(List<ZgckBcgdDkDetail> bcgdDetails);

}
