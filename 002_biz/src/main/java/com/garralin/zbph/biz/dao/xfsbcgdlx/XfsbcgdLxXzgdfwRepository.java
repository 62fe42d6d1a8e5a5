/*
 * Repository for XfsbcgdLxXzgdfw entities that adds derived queries to read or delete rows by xmid
 * and to read rows by ysXmbh.
 */
package com.garralin.zbph.biz.dao.xfsbcgdlx;

import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXzgdfw;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface XfsbcgdLxXzgdfwRepository extends CrudRepository<XfsbcgdLxXzgdfw, String>
,JpaSpecificationExecutor<XfsbcgdLxXzgdfw>{
    List<XfsbcgdLxXzgdfw> findByXmid(String xmid);
    /**
     * Loads and then removes each match, so the caller must provide a transaction.
     */
    void deleteByXmid(String xmid);
    /**
     * ysXmbh is resolved as an entity property path when the application starts.
     */
    List<XfsbcgdLxXzgdfw> findByYsXmbh(String ysXmbh);
}
