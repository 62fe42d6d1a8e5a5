/*
 * Spring Data repository for Dict2Values keyed by a String id, adding JPQL lookups on the key
 * field to the inherited CRUD and specification queries.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.Dict2Values;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * queryDictByKey returns one entity, so it gives null when no row has the key and fails when
 * several do.
 */
public interface Dict2ValuesRepository extends CrudRepository<Dict2Values, String>,JpaSpecificationExecutor<Dict2Values>  {
	/**
	 * 根据keys 查询字典表
	 * @param key
	 * @return
	 */
	@Query("SELECT u FROM Dict2Values u where u.key in (?1)")
	List<Dict2Values> queryDictByKeys(List<String> key);
	/**
	 * 根据key 查询字典表
	 * @param key
	 * @return
	 */
	@Query("SELECT u FROM Dict2Values u where u.key = ?1")
	Dict2Values queryDictByKey(String key);
}
