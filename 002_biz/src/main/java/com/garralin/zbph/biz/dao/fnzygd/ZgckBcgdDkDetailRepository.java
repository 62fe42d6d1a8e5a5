/*
 * Spring Data repository for ZgckBcgdDkDetail entities with String ids, adding JPQL lookups by the
 * zbid field for one value or a whole list of values.
 */
package com.garralin.zbph.biz.dao.fnzygd;

import com.garralin.zbph.biz.domain.zgck.ZgckBcgdDkDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ZgckBcgdDkDetailRepository extends CrudRepository<ZgckBcgdDkDetail, String>,
        JpaSpecificationExecutor<ZgckBcgdDkDetail> {
    @Query("select u from ZgckBcgdDkDetail u where u.zbid = ?1")
    List<ZgckBcgdDkDetail> findByZbid(String zbid);
    /**
     * Returns every row whose zbid equals any element of the list; a repeated value in the list
     * does not repeat rows.
     */
    @Query("select u from ZgckBcgdDkDetail u where u.zbid in ?1")
    List<ZgckBcgdDkDetail> findByZbids(List<String> zbids);
}
