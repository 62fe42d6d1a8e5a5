/*
 * Repository for region catalog entries keyed by an Integer, each with a year and a status flag.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.RegionCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface RegionCatalogRepository extends CrudRepository <RegionCatalog, Integer>, JpaSpecificationExecutor<RegionCatalog> {

	/**
	 * Leaves out only rows with status 0.
	 */
	@Query("select o from RegionCatalog o where o.status<>0")
	List<RegionCatalog> getAll();
	
	// 获取年份最新的行政区目录
	@Query(value = "select  * from tbime_region_catalog where status=1 order by year desc limit 1",nativeQuery = true)
	RegionCatalog getLatest();
	
	/**
	 * Derived query: Spring Data builds the lookup from the method name as an equality match on
	 * year.
	 */
	List<RegionCatalog> getByYear(Integer year);
	
}
