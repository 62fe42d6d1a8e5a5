/*
 * Spring Data repository for Zbkdktj rows keyed by a String id, offering CRUD plus Specification
 * queries.
 */
package com.garralin.zbph.biz.dao.zbktj;

import com.garralin.zbph.biz.domain.zbktj.Zbkdktj;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface ZbkdktjRepository extends CrudRepository<Zbkdktj, String>, JpaSpecificationExecutor<Zbkdktj> {
}
