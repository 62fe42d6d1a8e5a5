/*
 * Combines the generic project manager, verify-task and process-listener contracts for this record
 * type. It adds a paged overview query and three shapefile exports: one for a single project
 * written to an HTTP response, one returned as a File, and a batch export per user code.
 */
package com.garralin.zbph.biz.service.xfsbcgdys;

import com.garralin.zbph.biz.domain.xfsbcgdys.XfsbcgdYsXmxx;
import com.garralin.zbph.biz.dto.xfsbcgdys.OverviewYsDTO;
import com.garralin.zbph.biz.dto.xfsbcgdys.XfsbcgdysDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.base.VerifyTaskManageService;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.data.domain.Page;

public interface XfsbcgdYsManageService extends AbstractXmxxManagerService<XfsbcgdysDTO, XfsbcgdYsXmxx, XfsbcgdYsXmxxService>, VerifyTaskManageService, ProcessTaskListener {

    Page<OverviewYsDTO> overviews(String pids, String cxqfxlx, int page, int rows);

    /**
     * Writes the export into the response rather than returning it.
     */
    void exportShp(String xmid, HttpServletResponse response);

    /**
     * shp接口导出方式
     * @param ysDicParent
     * @return
     */
    File exportShpForBxt(List<Map<String, Object>> ysDicParent);


    /**
     * 导出成果-矢量成果
     * @param userCode
     * @param response
     */
    void exportBatchShp(String userCode, HttpServletResponse response);
}
