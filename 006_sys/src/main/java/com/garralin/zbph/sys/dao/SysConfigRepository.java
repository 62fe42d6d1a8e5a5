/*
 * Spring Data repository for SysConfig settings keyed by String id. It offers lookup by key,
 * listing by type, an in-place value update and the current maximum id. queryByKey expects keys to
 * be unique and fails if two rows share one.
 */
package com.garralin.zbph.sys.dao;

import com.garralin.zbph.sys.domain.SysConfig;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/**
 * updateValueByKey is a bulk JPQL update. It returns the number of rows changed and needs a
 * caller-supplied transaction. It bypasses the persistence context, so SysConfig entities loaded
 * earlier keep their old value. queryMaxId returns null on an empty table.
 */
public interface SysConfigRepository extends CrudRepository<SysConfig, String>, JpaSpecificationExecutor<SysConfig> {
    /**
     * 根据key查询系统配置
     * @param key
     * @return
     */
    @Query("select u from SysConfig as u where u.key=?1")
    SysConfig queryByKey(String key);

    /**
     * 根据类型查询系统配置
     * @param type
     * @return
     */
    @Query("select u from SysConfig as u where u.type=?1")
    List<SysConfig> queryAllByType(Integer type);
    
    /**
     * 修改值
     * @param value
     * @param key
     * @return
     */
    @Modifying
    @Query("update SysConfig u set u.value=?1 where u.key=?2 ")
    int updateValueByKey(String value, String key);
    
    /**
     * 查询ID，求最大
     * @return
     */
    @Query("SELECT MAX(u.id) FROM SysConfig as u")
    Long queryMaxId();
}
