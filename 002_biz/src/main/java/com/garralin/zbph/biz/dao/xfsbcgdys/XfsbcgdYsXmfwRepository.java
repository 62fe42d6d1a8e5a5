/*
 * Repository for XfsbcgdYsXmfw entities that adds derived queries to read or delete every row
 * sharing an xmid.
 */
package com.garralin.zbph.biz.dao.xfsbcgdys;

import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmfw;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface XfsbcgdYsXmfwRepository extends CrudRepository<XfsbcgdYsXmfw, String>,
        JpaSpecificationExecutor<XfsbcgdYsXmfw> {
    List<XfsbcgdYsXmfw> findByXmid(String xmid);
    /**
     * Loads the matching entities and removes each, so it needs a surrounding transaction.
     */
    void deleteByXmid(String xmid);
}
