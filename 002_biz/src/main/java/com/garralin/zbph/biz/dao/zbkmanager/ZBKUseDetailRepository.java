/*
 * Moves three quantities (cnzb, gdmj, stmj) between the sy, sd and yy balances of ZBKUseDetail
 * rows. Each move exists twice: a JPQL form that takes explicit amounts for one zbid, and a native
 * form that takes its amounts from detail rows in tb_zbph_zbk_ckmx or tb_zbph_zbk_ckgcmx sharing
 * one sid. Every update adds to one balance exactly what it takes from another, so sy + sd + yy
 * for each quantity stays constant. The pairs lock/unLockNotOutput and unLockOutput/un0utputLock
 * undo each other, while output moves sy straight to yy.
 */
package com.garralin.zbph.biz.dao.zbkmanager;

import com.garralin.zbph.biz.domain.zbkmanager.ZBKUseDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

public interface ZBKUseDetailRepository extends CrudRepository<ZBKUseDetail, String>, JpaSpecificationExecutor<ZBKUseDetail> {

    /**
     * Moves amounts from sy to yy for the row with this zbid; the four placeholders bind to id,
     * cnzb, gdmj and stmj in that order. The subtraction is unconditional, so an amount above the
     * sy balance leaves it negative. Flushing first makes the update see pending changes, and
     * clearing afterwards detaches loaded entities so that later reads return the new values.
     * Returns the count of updated rows, which is 0 when no zbid matches.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("update ZBKUseDetail z set z.cnzbyy =z.cnzbyy+?2,z.cnzbsy=z.cnzbsy-?2,"+
            "z.gdmjyy =z.gdmjyy+?3,z.gdmjsy=z.gdmjsy-?3,"+
            "z.stmjyy =z.stmjyy+?4,z.stmjsy=z.stmjsy-?4"+
            " where z.zbid = ?1")
    int output(String id, double cnzb, double gdmj, double stmj);

    /**
     * Native form of output. Each tb_zbph_zbk_sytj row is joined on f_zbid to a tb_zbph_zbk_ckmx
     * row with the given f_sid, and that row's amounts move from sy to yy. It relies on UPDATE ...
     * FROM syntax, which standard SQL lacks. A target row is updated once even if several detail
     * rows share its f_zbid, so those amounts are not summed.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query(value = "update tb_zbph_zbk_sytj  " +
            "set " +
            "f_gdmj_yy = f_gdmj_yy + mx.f_gdmj ,f_gdmj_sy = f_gdmj_sy-mx.f_gdmj,"+
            "f_stmj_yy = f_stmj_yy + mx.f_stmj ,f_stmj_sy = f_stmj_sy-mx.f_stmj,"+
            "f_cnzb_yy = f_cnzb_yy + mx.f_cnzb ,f_cnzb_sy = f_cnzb_sy-mx.f_cnzb " +
            "from tb_zbph_zbk_ckmx mx " +
            "where mx.f_zbid = tb_zbph_zbk_sytj.f_zbid and mx.f_sid = ?1 ",nativeQuery = true)
    int outputByLsh(String lsh);

    /**
     * Reserves amounts by moving them from sy to sd; for example, sy 20 and sd 0 with cnzb 5
     * become sy 15 and sd 5.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("update ZBKUseDetail z set z.cnzbsd =z.cnzbsd+?2,z.cnzbsy=z.cnzbsy-?2,"+
            "z.gdmjsd =z.gdmjsd+?3,z.gdmjsy=z.gdmjsy-?3,"+
            "z.stmjsd =z.stmjsd+?4,z.stmjsy=z.stmjsy-?4"+
            " where z.zbid = ?1")
    int lock(String id, double cnzb, double gdmj, double stmj);

    /**
     * Native form of lock; it takes its amounts from tb_zbph_zbk_ckgcmx rows with the given f_sid,
     * not from tb_zbph_zbk_ckmx as outputByLsh does.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query(value = "update tb_zbph_zbk_sytj  " +
            "set " +
            "f_gdmj_sd = f_gdmj_sd + gcmx.f_gdmj ,f_gdmj_sy = f_gdmj_sy-gcmx.f_gdmj,"+
            "f_stmj_sd = f_stmj_sd + gcmx.f_stmj ,f_stmj_sy = f_stmj_sy-gcmx.f_stmj,"+
            "f_cnzb_sd = f_cnzb_sd + gcmx.f_cnzb ,f_cnzb_sy = f_cnzb_sy-gcmx.f_cnzb " +
            "from tb_zbph_zbk_ckgcmx gcmx " +
            "where gcmx.f_zbid = tb_zbph_zbk_sytj.f_zbid and gcmx.f_sid = ?1" ,nativeQuery = true)
    int lockByLsh(String lsh);

    /**
     * Turns a reservation into use by moving amounts from sd to yy; for example, sd 5 and yy 0
     * with cnzb 5 become sd 0 and yy 5.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("update ZBKUseDetail z set z.cnzbsd =z.cnzbsd-?2,z.cnzbyy=z.cnzbyy+?2,"+
            "z.gdmjsd =z.gdmjsd-?3,z.gdmjyy=z.gdmjyy+?3,"+
            "z.stmjsd =z.stmjsd-?4,z.stmjyy=z.stmjyy+?4"+
            " where z.zbid = ?1")
    int unLockOutput(String id, double cnzb, double gdmj, double stmj);

    /**
     * Native form of unLockOutput, reading per-zbid amounts from tb_zbph_zbk_ckgcmx rows with the
     * given f_sid.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query(value = "update tb_zbph_zbk_sytj  " +
            "set " +
            "f_gdmj_sd = f_gdmj_sd - gcmx.f_gdmj ,f_gdmj_yy = f_gdmj_yy+gcmx.f_gdmj,"+
            "f_stmj_sd = f_stmj_sd - gcmx.f_stmj ,f_stmj_yy = f_stmj_yy+gcmx.f_stmj,"+
            "f_cnzb_sd = f_cnzb_sd - gcmx.f_cnzb ,f_cnzb_yy = f_cnzb_yy+gcmx.f_cnzb " +
            "from tb_zbph_zbk_ckgcmx gcmx " +
            "where gcmx.f_zbid = tb_zbph_zbk_sytj.f_zbid and gcmx.f_sid = ?1" ,nativeQuery = true)
    int unLockOutputByLsh(String lsh);


    /**
     * Exact inverse of unLockOutput: moves amounts from yy back to sd.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("update ZBKUseDetail z set z.cnzbsd =z.cnzbsd+?2,z.cnzbyy=z.cnzbyy-?2,"+
            "z.gdmjsd =z.gdmjsd+?3,z.gdmjyy=z.gdmjyy-?3,"+
            "z.stmjsd =z.stmjsd+?4,z.stmjyy=z.stmjyy-?4"+
            " where z.zbid = ?1")
    int un0utputLock(String id, double cnzb, double gdmj, double stmj);

    /**
     * Native inverse of unLockOutputByLsh over the same tb_zbph_zbk_ckgcmx rows; calling both with
     * one sid leaves the balances as they were, provided those rows do not change in between.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query(value = "update tb_zbph_zbk_sytj  " +
            "set " +
            "f_gdmj_sd = f_gdmj_sd + gcmx.f_gdmj ,f_gdmj_yy = f_gdmj_yy-gcmx.f_gdmj,"+
            "f_stmj_sd = f_stmj_sd + gcmx.f_stmj ,f_stmj_yy = f_stmj_yy-gcmx.f_stmj,"+
            "f_cnzb_sd = f_cnzb_sd + gcmx.f_cnzb ,f_cnzb_yy = f_cnzb_yy-gcmx.f_cnzb " +
            "from tb_zbph_zbk_ckgcmx gcmx " +
            "where gcmx.f_zbid = tb_zbph_zbk_sytj.f_zbid and gcmx.f_sid = ?1" ,nativeQuery = true)
    int un0utputLockByLsh(String lsh);

    /**
     * Exact inverse of lock: releases amounts from sd back to sy.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("update ZBKUseDetail z set z.cnzbsd =z.cnzbsd-?2,z.cnzbsy=z.cnzbsy+?2,"+
            "z.gdmjsd =z.gdmjsd-?3,z.gdmjsy=z.gdmjsy+?3,"+
            "z.stmjsd =z.stmjsd-?4,z.stmjsy=z.stmjsy+?4"+
            " where z.zbid = ?1")
    int unLockNotOutput(String id, double cnzb, double gdmj, double stmj);

    /**
     * Native inverse of lockByLsh, using the same tb_zbph_zbk_ckgcmx rows for the given f_sid.
     */
    @Transactional(rollbackFor = Exception.class)
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query(value = "update tb_zbph_zbk_sytj  " +
            "set " +
            "f_gdmj_sd = f_gdmj_sd - gcmx.f_gdmj ,f_gdmj_sy = f_gdmj_sy+gcmx.f_gdmj,"+
            "f_stmj_sd = f_stmj_sd - gcmx.f_stmj ,f_stmj_sy = f_stmj_sy+gcmx.f_stmj,"+
            "f_cnzb_sd = f_cnzb_sd - gcmx.f_cnzb ,f_cnzb_sy = f_cnzb_sy+gcmx.f_cnzb " +
            "from tb_zbph_zbk_ckgcmx gcmx " +
            "where gcmx.f_zbid = tb_zbph_zbk_sytj.f_zbid and gcmx.f_sid =?1 " ,nativeQuery = true)
    int unLockNotOutputByLsh(String lsh);

    /**
     * Matches on zbid, the same field the updates filter on; unmatched zbids are skipped.
     */
    @Query("select u from ZBKUseDetail u where u.zbid in (?1)")
    List<ZBKUseDetail> findByZbids(List<String> zbidList);
}
