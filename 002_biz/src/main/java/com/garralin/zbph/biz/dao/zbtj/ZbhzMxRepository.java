package com.garralin.zbph.biz.dao.zbtj;

import com.garralin.zbph.biz.domain.zbtj.ZbhzMx;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 指标划转明细dao
 */
@Repository
public interface ZbhzMxRepository extends JpaRepository<ZbhzMx, String>, JpaSpecificationExecutor<ZbhzMx> {
}
