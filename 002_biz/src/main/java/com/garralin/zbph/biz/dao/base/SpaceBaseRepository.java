/*
 * Generic base for repositories of BaseSpaceBlock subtypes, giving each a lookup and a delete by
 * xmid.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.BaseSpaceBlock;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface SpaceBaseRepository<T extends BaseSpaceBlock> extends CrudRepository<T, String>, JpaSpecificationExecutor<T> {
    List<T> findByXmid(String processid);

    /**
     * A derived delete that loads and removes matches one by one. It declares no transaction here.
     */
    void deleteByXmid(String processId);
}
