/*
 * Gives Spring Data access to ZBKOutputDetail entities keyed by String, with specification queries
 * and JPQL lookups and deletes by sid or id.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZBKOutputDetailRepository extends CrudRepository<ZBKOutputDetail, String>, JpaSpecificationExecutor<ZBKOutputDetail> {

    @Query("select u from ZBKOutputDetail u where u.sid=?1")
    public List<ZBKOutputDetail> findListBySid(String sid);

    /**
     * Deletes every row sharing the sid in one bulk statement without loading entities; it returns
     * nothing, so callers cannot tell how many rows went.
     */
    @Modifying
    @Query("delete from ZBKOutputDetail u where u.sid = ?1")
    void deleteByLsh(String sid);

    /**
     * Loads the rows whose id is in the list; ids with no row are skipped, so the result can be
     * shorter than the input.
     */
    @Query("select u from ZBKOutputDetail u where u.id in (?1)")
    List<ZBKOutputDetail> findListByIds(List<String> ooLshList);
}
