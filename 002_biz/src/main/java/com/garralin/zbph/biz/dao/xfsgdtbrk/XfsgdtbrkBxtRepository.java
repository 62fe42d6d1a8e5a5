/*
 * Repository for ZbkTbrkDetailBxt entities that adds a derived lookup of every row with a given
 * rksid.
 */
package com.garralin.zbph.biz.dao.xfsgdtbrk;

import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetailBxt;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface XfsgdtbrkBxtRepository extends CrudRepository<ZbkTbrkDetailBxt, String>,
        JpaSpecificationExecutor<ZbkTbrkDetailBxt> {
    /**
     * Returns an empty list when no rows match.
     */
    List<ZbkTbrkDetailBxt> findByRksid(String rksid);
}
