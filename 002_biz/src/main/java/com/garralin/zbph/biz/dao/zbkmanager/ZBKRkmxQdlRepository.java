/*
 * Provides CRUD and specification queries for ZBKRkmxQdl entities keyed by String, plus one JPQL
 * lookup by sid.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKRkmxQdl;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ZBKRkmxQdlRepository extends CrudRepository<ZBKRkmxQdl,String>, JpaSpecificationExecutor<ZBKRkmxQdl> {

    /**
     * Matches the argument against sid, whatever the parameter is called; no match gives an empty
     * list.
     */
    @Query("select u from ZBKRkmxQdl u where u.sid=?1")
    public List<ZBKRkmxQdl> findListByLsh(String rklsh);

}
