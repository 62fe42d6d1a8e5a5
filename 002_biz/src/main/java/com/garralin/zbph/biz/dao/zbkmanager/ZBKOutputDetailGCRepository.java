/*
 * Gives Spring Data access to ZBKOutputDetailGC entities keyed by String, with JPQL lookups by
 * sid, by an id list and by three fields, plus a bulk delete by sid.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKOutputDetailGC;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZBKOutputDetailGCRepository extends CrudRepository<ZBKOutputDetailGC, String>, JpaSpecificationExecutor<ZBKOutputDetailGC> {

    /**
     * Returns every row whose sid equals the argument; an unmatched sid gives an empty list.
     */
    @Query("select u from ZBKOutputDetailGC u where u.sid=?1")
    public List<ZBKOutputDetailGC> findListBySid(String sid);

    /**
     * Deletes every row with the given sid in one bulk JPQL statement, without loading the
     * entities first.
     */
    @Modifying
    @Query("delete from ZBKOutputDetailGC u where u.sid = ?1")
    void deleteByLsh(String sid);

    @Query("select u from ZBKOutputDetailGC u where u.id in (?1)")
    List<ZBKOutputDetailGC> findListByIds(List<String> ooLshList);

    /**
     * All three arguments must match; the third argument is compared against zbxzqdm.
     */
    @Query("select u from ZBKOutputDetailGC u where u.czlx = ?1 and u.zblx=?2 and zbxzqdm=?3")
    List<ZBKOutputDetailGC> findListByCzlx(String czlx,String zblx,String zbxzqbm);
}
