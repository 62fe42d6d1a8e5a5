/*
 * Contract for reading, replacing and deleting the rows tied to one xmid.
 */
package com.garralin.zbph.biz.service.xfsbcgdys;

import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXzgdfw;

import java.util.List;

public interface XfsbcgdYsXzgdfwService {

    List<XfsbcgdYsXzgdfw> findByPid(String xmid);

    void saveCover(List<XfsbcgdYsXzgdfw> list);

    void deleteByPid(String appid);
}
