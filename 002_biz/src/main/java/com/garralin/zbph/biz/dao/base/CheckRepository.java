/*
 * Reads and deletes BaseCheckDetail records by their processId, which callers pass under the
 * parameter name xmid.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.BaseCheckDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface CheckRepository extends CrudRepository<BaseCheckDetail, String>, JpaSpecificationExecutor<BaseCheckDetail> {

    /**
     * Results come newest first, ordered by checkDate descending, so index 0 is the latest check
     * for that process.
     */
    @Query("select u from BaseCheckDetail u where u.processId = ?1   order by u.checkDate desc")
    List<BaseCheckDetail> findByXmid(String xmid);

    @Query("delete from BaseCheckDetail u where u.processId = ?1")
    @Modifying
    void deleteByXmid(String xmid);


}
