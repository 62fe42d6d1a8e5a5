/*
 * Repository for XfsbcgdYjXmxx projects. It finds a project by name, reads the highest sort value,
 * rewrites name and xmnf by id, and counts rows by an xzqdm substring.
 */
package com.garralin.zbph.biz.dao.xfsbcgdyj;

import com.garralin.zbph.biz.domain.xfsbcgdyj.XfsbcgdYjXmxx;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface XfsbcgdYjXmxxRepository extends CrudRepository<XfsbcgdYjXmxx, String>,
        JpaSpecificationExecutor<XfsbcgdYjXmxx> {
    /**
     * Single-result derived query; duplicate names cause a non-unique result error.
     */
    XfsbcgdYjXmxx findByName(String name);
    /**
     * Yields null when the table is empty.
     */
    @Query(" select max(x.sort) from XfsbcgdYjXmxx x")
    Integer queryMaxSort();

    /**
     * This bulk update has no transaction of its own, so the caller must provide one. The id is
     * the third parameter, not the first.
     */
    @Modifying
    @Query(" update XfsbcgdYjXmxx x set x.name = ?1 , x.xmnf = ?2 where x.id = ?3")
    void updateInfo(String name, Date xmnf,String id);
    /**
     * Contains-match: '3301' becomes '%3301%', which matches '330102' and also any code with 3301
     * in the middle.
     */
    @Query(" select count(x.id) from XfsbcgdYjXmxx x where x.xzqdm like concat('%',?1,'%')")
    Long queryTotal(String xzqdm);
}
