/*
 * Queries and updates ZBKOperateDetail records. Most lookups combine syncFlag with other fields: a
 * date strictly before a cutoff, zbxzqdm, czlx or zblx lists, lsh, gllsh or lsh_2. A bulk delete
 * and a bulk syncFlag update both work on lsh.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 操作记录
 **/
public interface ZBKOperateDetailRepository extends CrudRepository<ZBKOperateDetail, String>, JpaSpecificationExecutor<ZBKOperateDetail>{

    /**
     * Bulk JPQL delete of every row with the lsh, without loading entities; it needs a caller
     * transaction.
     */
    @Modifying
    @Query("delete from ZBKOperateDetail u where u.lsh = ?1")
    void deleteByLsh(String lsh);

    /**
     * Derived query: syncFlag and zbxzqdm match, date is strictly earlier than the given date, and
     * czlx is not in the list.
     */
    List<ZBKOperateDetail> findBySyncFlagAndDateBeforeAndZbxzqdmAndCzlxNotIn(String syncFlag,Date date,String xzqdm,List<String> czlxs);
    /**
     * Same as the previous query, but czlx must be in the list.
     */
    List<ZBKOperateDetail> findBySyncFlagAndDateBeforeAndZbxzqdmAndCzlxIn(String syncFlag,Date date,String xzqdm,List<String> czlxs);
    List<ZBKOperateDetail> findBySyncFlagAndDateBeforeAndZbxzqdm(String syncFlag,Date date,String xzqdm);
    /**
     * Here czlx is a single exact value and zblx must be in the list.
     */
    List<ZBKOperateDetail> findBySyncFlagAndDateBeforeAndZbxzqdmAndCzlxAndZblxIn(String syncFlag,Date date,String zbxzqdm,String czlx,List<String> zblxs);
    List<ZBKOperateDetail> findByLshAndSyncFlag(String lsh,String syncFlag);
    List<ZBKOperateDetail> findByGllsh(String gllsh);
    List<ZBKOperateDetail> findByLsh(String lsh);
    List<ZBKOperateDetail> findByCzlxAndSyncFlag(String cxlx,String syncFlag);
    /**
     * Overload with the same name that returns one row for lsh, zbxzqdm and zblx, and fails if
     * several match.
     */
    @Query("select u from ZBKOperateDetail u where u.lsh = ?1 and u.zbxzqdm=?2 and u.zblx=?3")
    ZBKOperateDetail findByLsh(String lsh,String zbxzqdm,String zblx);

    /**
     * Written as JPQL because derived-query parsing treats the underscore in lsh_2 as a property
     * separator.
     */
    @Query("select u from ZBKOperateDetail u where u.lsh_2 = ?1")
    List<ZBKOperateDetail> findByLsh_2(String lsh2);

    //根据关联流水号获取数据列表
    List<ZBKOperateDetail> findByGllshInAndSyncFlag(List<String> gllsh,String syncFlag);

    @Query("select u from ZBKOperateDetail u where u.lsh_2 in ?1")
    List<ZBKOperateDetail> findByLsh_2In(List<String> lsh_2);

    @Query("select u from ZBKOperateDetail u where u.lsh in ?1 and u.syncFlag=?2")
    List<ZBKOperateDetail> findByLshInAndSyncFlag(List<String> sids,String syncFlag);

    /**
     * Runs in its own transaction. Pending changes are flushed before the bulk update and the
     * persistence context is cleared after it, so later reads see the new flag. Entities loaded
     * before the call are detached. Returns how many rows changed.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true,flushAutomatically = true)
    @Query("update ZBKOperateDetail u set u.syncFlag=?1 where u.lsh in (?2)")
    Integer updateSyncFlagBySids(String syncFlag, List<String> sids);
}
