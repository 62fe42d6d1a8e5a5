/*
 * JpaRepository for ProcessGroup that lists groups in their configured order and finds one by
 * code.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.ProcessGroup;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ProcessGroupRepository extends JpaRepository<ProcessGroup, String> {

    /**
     * The derived name carries both the empty criteria and the ascending sort on the order
     * property.
     */
    List<ProcessGroup> findAllByOrderByOrderAsc();

    ProcessGroup findByCode(String code);
}
