/*
 * Fetches and deletes TempBlock records in batches by id list.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.TempBlock;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * 初步地块数据库操作
 *
 */
public interface TempBlockRepository extends CrudRepository<TempBlock, String>, JpaSpecificationExecutor<TempBlock> {

    /**
     * Ids with no row are skipped silently, and the result order is not tied to the input list.
     */
    @Query(" select z from TempBlock z where z.id in ?1 ")
    List<TempBlock> findByIds(List<String> ids);


    /**
     * A bulk JPQL delete that bypasses the persistence context, so TempBlock entities already
     * loaded in the same context stay in memory after their rows are gone.
     */
    @Query(" delete from TempBlock z where z.id in ?1")
    @Modifying
    void deleteByIds(List<String> ids);

}
