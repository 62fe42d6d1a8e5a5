/*
 * Analyzes an uploaded MultipartFile by analyzeType into a GraphicAnalysisDTO, and finds repeat
 * blocks as JSONObjects from polygon strings or from a zbkList against a sourceTable.
 */
package com.garralin.zbph.biz.service.base;

import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.dto.base.GraphicAnalysisDTO;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface GraphicAnalysisService {
    GraphicAnalysisDTO analysis(MultipartFile file, String analyzeType) throws Exception;
    List<JSONObject> queryRepeatBlocks(List<String> blockPolygons);
    List<JSONObject> queryRepeatBlocks(List<String> zbkList, String sourceTable);
}
