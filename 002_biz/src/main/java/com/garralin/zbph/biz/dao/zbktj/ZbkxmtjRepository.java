/*
 * Spring Data repository for Zbkxmtj with CRUD and Specification queries; its id type is declared
 * as the entity class itself.
 */
package com.garralin.zbph.biz.dao.zbktj;

import com.garralin.zbph.biz.domain.zbktj.Zbkxmtj;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

public interface ZbkxmtjRepository extends CrudRepository<Zbkxmtj, Zbkxmtj>, JpaSpecificationExecutor<Zbkxmtj> {
}
