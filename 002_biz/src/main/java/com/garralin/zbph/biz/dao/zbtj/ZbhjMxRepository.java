package com.garralin.zbph.biz.dao.zbtj;

import com.garralin.zbph.biz.domain.zbtj.ZbhjMx;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 指标核减明细dao
 */
@Repository
public interface ZbhjMxRepository extends JpaRepository<ZbhjMx, String>, JpaSpecificationExecutor<ZbhjMx> {
}
