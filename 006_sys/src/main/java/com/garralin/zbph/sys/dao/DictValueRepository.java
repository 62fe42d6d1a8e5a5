/*
 * Data access for DictValue items grouped by dictId, each with a level and a sort order: level 1
 * items are paged in sort order, any single level can be listed whole, and all items of one
 * dictionary can be deleted together.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.DictValue;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * deleteDictValueByDictId is a bulk JPQL delete, so it skips entity callbacks and leaves already
 * loaded entities stale, and as a modifying query it must run inside a transaction;
 * queryDictValueByValue expects itemValue to be unique across all dictionaries.
 */
public interface DictValueRepository extends CrudRepository<DictValue, String>,JpaSpecificationExecutor<DictValue>  {
	/**
	 * 查询数据字典列表
	 * @param dictId
	 * @param pageable
	 * @return
	 */
	@Query("SELECT u FROM DictValue u where u.dictId = ?1 and u.level=1 order by u.sort asc")
	Page<DictValue> queryDictValueByDictId(String dictId,Pageable pageable);
	
	/**
	 * 查询字典项树
	 * @param dictId
	 * @param level
	 * @return
	 */
	@Query("SELECT u FROM DictValue u where u.dictId = ?1 and u.level=?2 order by u.sort asc")
	List<DictValue> getListDictValueByDictId(String dictId,Integer level);
	
	/**
	 * 根据数据字典Id删除数据字典项
	 * @param dictId
	 */
	@Modifying
	@Query("delete from DictValue u where u.dictId=?1")
	void deleteDictValueByDictId(String dictId);
	/**
	 * 根据值获取字典项
	 * @param itemValue
	 * @return
	 */
	@Query("SELECT u FROM DictValue u where u.itemValue = ?1")
	DictValue queryDictValueByValue(String itemValue);
}
