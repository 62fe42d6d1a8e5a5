/*
 * Repository for XfsbcgdLxXmfw entities that adds derived queries, built by Spring Data from the
 * method names, to read or delete every row sharing an xmid.
 */
package com.garralin.zbph.biz.dao.xfsbcgdlx;

import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmfw;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface XfsbcgdLxXmfwRepository extends CrudRepository<XfsbcgdLxXmfw, String>,
        JpaSpecificationExecutor<XfsbcgdLxXmfw> {
    List<XfsbcgdLxXmfw> findByXmid(String xmid);
    /**
     * A derived delete loads the matching entities and removes them one at a time, so it needs a
     * transaction around it.
     */
    void deleteByXmid(String xmid);
}
