/*
 * Declares find, save and delete operations for XfsbcgdLxXmfw records, each addressed by a pid
 * value.
 */
package com.garralin.zbph.biz.service.xfsbcgdlx;

import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmfw;

import java.util.List;

public interface XfsbcgdLxXmfwService {
    List<XfsbcgdLxXmfw> findByPid(String pid);

    void saveCover(List<XfsbcgdLxXmfw> xmfwList);

    void deleteByPid(String pid);

}
