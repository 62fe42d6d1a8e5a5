/*
 * Saves TempBlock lists, and finds or deletes them by a list of zbkIds.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.TempBlock;

import java.util.List;

public interface TempBlockService {
    void saves(List<TempBlock> list);

    void deletes(List<String> zbkIds);

    List<TempBlock> findTempByZbids(List<String> zbkIds);

}
