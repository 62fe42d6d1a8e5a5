/*
 * Fetches ExcelTemplate records, with one extra query that finds a template by its name.
 */
package com.garralin.zbph.biz.dao.base;

import com.garralin.zbph.biz.domain.base.ExcelTemplate;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface ExcelTemplateRepository extends CrudRepository<ExcelTemplate, String>, JpaSpecificationExecutor<ExcelTemplate> {


    /**
     * Matches name exactly, and the argument is bound by position, so the parameter's own name
     * plays no part. Gives null when no template has that name and throws when several do.
     */
    @Query("select u from ExcelTemplate u where u.name = ?1")
    ExcelTemplate findByName(String newindustryType);
}
