/*
 * Saves ZbphYwlcLogDto logs, finds them from one projectIds String, and maps a code to an action
 * name.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.dto.base.ZbphYwlcLogDto;

import java.util.List;

public interface ZbphYwlcLogService {

    void saveLog(ZbphYwlcLogDto dto);

    List<ZbphYwlcLogDto> findLogsByIds(String projectIds);

    String getZbphYwlcActionName(String code);

}
