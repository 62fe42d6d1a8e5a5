/*
 * Repository for ZBKDkOutputDetail rows. It lists and bulk-deletes them by sid, and finds one row
 * by ckmxId.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkOutputDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZBKDkOutputDetailRepository extends CrudRepository<ZBKDkOutputDetail, String>,JpaSpecificationExecutor<ZBKDkOutputDetail> {
    @Query("select u from ZBKDkOutputDetail u where u.sid=?1")
    List<ZBKDkOutputDetail> findListBySid(String sid);

    /**
     * Matches on sid despite the lsh name. The delete skips entity loading and cascades and needs
     * a surrounding transaction.
     */
    @Modifying
    @Query("delete from ZBKDkOutputDetail u where u.sid = ?1")
    void deleteByLsh(String lsh);

    /**
     * Single result, so a ckmxId shared by two rows fails.
     */
    @Query("select u from ZBKDkOutputDetail u where u.ckmxId=?1")
    ZBKDkOutputDetail findByCkmxid(String ckmxId);
}
