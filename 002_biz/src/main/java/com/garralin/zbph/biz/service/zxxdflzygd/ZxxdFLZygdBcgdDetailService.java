/*
 * Contract for looking up ZxxdFLZygdBcgdDetail rows by a project number.
 */
package com.garralin.zbph.biz.service.zxxdflzygd;

import com.garralin.zbph.biz.domain.zxxdflzygd.ZxxdFLZygdBcgdDetail;

import java.util.List;

public interface ZxxdFLZygdBcgdDetailService {
    List<ZxxdFLZygdBcgdDetail> findByXmbh(String xmbh);
}
