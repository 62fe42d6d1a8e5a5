/*
 * Declares the same pid-based find, save and delete operations as XfsbcgdLxXmfwService, here for
 * XfsbcgdLxXzgdfw records.
 */
package com.garralin.zbph.biz.service.xfsbcgdlx;

import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXzgdfw;

import java.util.List;

public interface XfsbcgdLxXzgdfwService {

    List<XfsbcgdLxXzgdfw> findByPid(String pid);

    void saveCover(List<XfsbcgdLxXzgdfw> xzgdfwList);

    void deleteByPid(String pid);

}
