/*
 * Repository for ZBKDkOutputDetailGC rows that reads all rows for a sid and deletes them in bulk
 * by the same field.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKDkOutputDetailGC;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZBKDkOutputDetailGCRepository extends CrudRepository<ZBKDkOutputDetailGC, String>, JpaSpecificationExecutor<ZBKDkOutputDetailGC> {
    @Query("select u from ZBKDkOutputDetailGC u where u.sid=?1")
    List<ZBKDkOutputDetailGC> findListBySid(String sid);

    /**
     * The parameter is named lsh but filters on sid. A JPQL bulk delete removes rows without
     * loading them or cascading, and it needs a caller transaction.
     */
    @Modifying
    @Query("delete from ZBKDkOutputDetailGC u where u.sid = ?1")
    void deleteByLsh(String lsh);
}
