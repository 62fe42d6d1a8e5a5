/*
 * Declares the manager operations for ZbkTbrkDetail records. It joins the generic manager contract
 * over ZbkTbrkDTO and ZbkTbrkDetailService with task verification and process-task listening. It
 * then adds file import, per-task downloads written to an HTTP response, statistics, Excel reading
 * and a shapefile export.
 */
package com.garralin.zbph.biz.service.xfstbrk;

import com.garralin.zbph.biz.domain.xfsgdtbrk.ZbkTbrkDetail;
import com.garralin.zbph.biz.dto.xfstbrk.ZbkTbrkDTO;
import com.garralin.zbph.biz.service.base.AbstractXmxxManagerService;
import com.garralin.zbph.biz.service.base.ProcessTaskListener;
import com.garralin.zbph.biz.service.base.VerifyTaskManageService;
import com.garralin.zbph.sys.domain.SysUser;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public interface ZbkTbrkManagerService extends AbstractXmxxManagerService<ZbkTbrkDTO, ZbkTbrkDetail, ZbkTbrkDetailService>, VerifyTaskManageService, ProcessTaskListener {
    /**
     * The method declares a checked Exception, so callers must handle or propagate an import
     * failure; the result is a String.
     */
    String input(MultipartFile file, String tag, SysUser sysUser) throws Exception;

    /**
     * Writes its output straight to the given response, so the caller gets no return value to
     * inspect.
     */
    void downloadDataByTaskId(String id, HttpServletResponse response);

    void downloadLogByTaskId(String id, HttpServletResponse response);

    /**
     * One of two getStat overloads: this one takes a filter string and a single xzqdm and returns
     * a flat map.
     */
    Map<String, Object> getStat(String filterParam, String xzqdm);

    /**
     * This overload takes a list of region codes and a group key and returns one inner map per
     * outer key.
     */
    Map<String, Map<String, Object>> getStat(List<String> xmxzqList, String group);

    List<List<String>> readExcel(MultipartFile file);

    /**
     * Takes rows of region attributes and returns the export as a File rather than writing to a
     * response.
     */
    File exportHfgdShpForBxt(List<Map<String,Object>> xzqList);
}
