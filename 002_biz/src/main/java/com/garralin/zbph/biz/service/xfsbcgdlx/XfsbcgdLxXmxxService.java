/*
 * Extends the generic process-record service for XfsbcgdLxXmxx with lookups and field updates
 * addressed by xmbh.
 */
package com.garralin.zbph.biz.service.xfsbcgdlx;

import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmxx;
import com.garralin.zbph.biz.service.base.AbstractProcessXmxxService;

import java.util.Date;

public interface XfsbcgdLxXmxxService extends AbstractProcessXmxxService<XfsbcgdLxXmxx> {

        /**
         * Sets the wy value of the record with this xmbh.
         */
        void updateWy(String xmbh, Double wy);

        XfsbcgdLxXmxx findByXmbh(String xmbh);

        void updateDataVerifyTime(String xmbh, Date dataVerifyTime);
}
