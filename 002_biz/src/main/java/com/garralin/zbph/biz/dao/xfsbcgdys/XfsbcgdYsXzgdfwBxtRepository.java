/*
 * Repository for XfsbcgdYsXzgdfwBxt entities that adds one derived lookup returning all rows with
 * a given xmid.
 */
package com.garralin.zbph.biz.dao.xfsbcgdys;

import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXzgdfwBxt;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface XfsbcgdYsXzgdfwBxtRepository  extends CrudRepository<XfsbcgdYsXzgdfwBxt, String>,
        JpaSpecificationExecutor<XfsbcgdYsXzgdfwBxt> {
    /**
     * Returns an empty list, not null, when nothing matches.
     */
    List<XfsbcgdYsXzgdfwBxt> findByXmid(String xmid);
}
