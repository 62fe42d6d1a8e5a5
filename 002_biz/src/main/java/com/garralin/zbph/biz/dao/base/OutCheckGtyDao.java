/*
 * Queries OutCheckGty snapshot rows by state, import batch or yxxmbh. A bulk update sets state for
 * one yxxmbh and xmjd pair and returns the number of rows changed.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.OutCheckGty;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

/**
 * 外网过塔影快照表
 */
public interface OutCheckGtyDao  extends CrudRepository<OutCheckGty, String>, JpaSpecificationExecutor<OutCheckGty> {

    /**
     * Derived query, so a null state argument becomes an IS NULL condition and returns the rows
     * that have no state.
     */
    List<OutCheckGty> findByState(Integer state);

    /**
     * Returns every snapshot row created by one importId, or an empty list.
     */
    List<OutCheckGty> findByImportId(String importId);

    /**
     * Sorts the rows of one yxxmbh by createTime descending and keeps the first, so several
     * snapshots resolve to the newest. Gives null when none exist.
     */
    OutCheckGty findTopByYxxmbhOrderByCreateTimeDesc(String yxxmbh);

    /**
     * 根据影像项目编号和项目阶段更新状态
     * @param state 状态
     * @param yxxmbh 影像项目编号
     * @param xmjd 项目阶段
     * @return 更新记录数
     */
    @Modifying
    @Query("UPDATE OutCheckGty o SET o.state = :state WHERE o.yxxmbh = :yxxmbh AND o.xmjd = :xmjd")
    int updateStateByYxxmbhAndXmjd(@Param("state") Integer state, 
                                   @Param("yxxmbh") String yxxmbh, 
                                   @Param("xmjd") String xmjd);
}
