/*
 * Repository for Dict entities keyed by a String id, with JPQL lookups by one key or a list of
 * keys.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.Dict;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * The single-key lookup returns null when nothing matches and fails if the key is not unique.
 */
public interface DictRepository extends CrudRepository<Dict, String>,JpaSpecificationExecutor<Dict>  {
	/**
	 * 根据keys 查询字典表
	 * @param key
	 * @return
	 */
	@Query("SELECT u FROM Dict u where u.key in (?1)")
	List<Dict> queryDictByKeys(List<String> key);
	/**
	 * 根据key 查询字典表
	 * @param key
	 * @return
	 */
	@Query("SELECT u FROM Dict u where u.key = ?1")
	Dict queryDictByKey(String key);
}
