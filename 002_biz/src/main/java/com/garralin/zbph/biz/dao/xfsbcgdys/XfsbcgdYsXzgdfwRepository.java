/*
 * Repository for XfsbcgdYsXzgdfw entities that adds derived queries to read or delete every row
 * sharing an xmid.
 */
package com.garralin.zbph.biz.dao.xfsbcgdys;

import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXzgdfw;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface XfsbcgdYsXzgdfwRepository extends CrudRepository<XfsbcgdYsXzgdfw, String>,
        JpaSpecificationExecutor<XfsbcgdYsXzgdfw> {
    List<XfsbcgdYsXzgdfw> findByXmid(String xmid);
    /**
     * Loads the matching entities and removes each, so it needs a surrounding transaction.
     */
    void deleteByXmid(String xmid);
}
