/*
 * Contract for reading, replacing and deleting the rows tied to one xmid.
 */
package com.garralin.zbph.biz.service.xfsbcgdys;

import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmfw;

import java.util.List;

public interface XfsbcgdYsXmfwService {

    List<XfsbcgdYsXmfw> findByPid(String xmid);

    void saveCover(List<XfsbcgdYsXmfw> list);

    void deleteByPid(String appid);
}
