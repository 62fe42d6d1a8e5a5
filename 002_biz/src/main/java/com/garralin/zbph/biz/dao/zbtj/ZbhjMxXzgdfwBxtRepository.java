/*
 * Read and write access to ZbhjMxXzgdfwBxt rows keyed by String, plus a lookup by sid.
 */
package com.garralin.zbph.biz.dao.zbtj;

import com.garralin.zbph.biz.domain.zbtj.ZbhjMxXzgdfwBxt;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 指标核减地块（报部）视图dao
 */
@Repository
public interface ZbhjMxXzgdfwBxtRepository extends JpaRepository<ZbhjMxXzgdfwBxt, String> {

    /**
     * Derived query returning every row with this sid, or an empty list if none match.
     */
    List<ZbhjMxXzgdfwBxt> findBySid(String sid);
}
