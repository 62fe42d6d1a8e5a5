package com.garralin.zbph.biz.dao.zbtj;

import com.garralin.zbph.biz.domain.zbtj.ZbdjMx;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 指标冻结明细dao
 */
@Repository
public interface ZbdjMxRepository extends JpaRepository<ZbdjMx, String>, JpaSpecificationExecutor<ZbdjMx> {
}
