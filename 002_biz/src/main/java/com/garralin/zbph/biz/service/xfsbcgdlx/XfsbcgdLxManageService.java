/*
 * Declares the management operations for one kind of project record by combining the generic
 * manager contract, typed on its DTO, domain class and record service, with verification-task and
 * process-listener contracts.
 */
package com.garralin.zbph.biz.service.xfsbcgdlx;

import com.garralin.zbph.biz.domain.xfsbcgdlx.XfsbcgdLxXmxx;
import com.garralin.zbph.biz.dto.xfsbcgdlx.XfsbcgdlxDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.base.VerifyTaskManageService;

import javax.servlet.http.HttpServletResponse;

public interface XfsbcgdLxManageService extends AbstractXmxxManagerService<XfsbcgdlxDTO, XfsbcgdLxXmxx, XfsbcgdLxXmxxService>, VerifyTaskManageService, ProcessTaskListener {
    /**
     * 再次触发数据验证
     * @param xmbh
     */
    void dataVerify(String xmbh);
    /**
     * Looks up a project by xmbh and returns the DTO type this manager is parameterised on.
     */
    XfsbcgdlxDTO detailByXmbh(String xmbh);
    void exportShp(String xmbh, HttpServletResponse response);

    /**
     * Takes one String rather than a list and writes to the response.
     */
    void exportBatchShp(String result, HttpServletResponse response);
}
