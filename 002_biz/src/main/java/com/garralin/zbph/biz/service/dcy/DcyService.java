/*
 * Declares one operation: record a notice for a project number and stage, answering with a status
 * response.
 */
package com.garralin.zbph.biz.service.dcy;

import com.garralin.zbph.biz.dto.dcy.DcyBaseResponse;

import javax.servlet.http.HttpServletRequest;

public interface DcyService {

    /**
     * 通知占补拉取成果
     */
    DcyBaseResponse noticeZbphSyncResult(HttpServletRequest request,String xmbh,String xmjd);


}
