/*
 * Generic over a BaseSpaceBlock subtype T, finds, save-covers and deletes block lists keyed by a
 * pid.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.BaseSpaceBlock;

import java.util.List;

public interface SpaceBaseService<T extends BaseSpaceBlock> {
    List<T> findByPid(String pid);

    void saveCover(List<T> list, String pid);

    void deleteByPid(String pid);
}
