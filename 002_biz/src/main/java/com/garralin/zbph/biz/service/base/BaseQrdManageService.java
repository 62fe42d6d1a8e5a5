/*
 * Builds BcgdQrd PDFs, returned as a String, from WordFillDTO values or from a taskId, and deletes
 * them by taskId and etlCode.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.dto.base.WordFillDTO;

import java.util.List;

public interface BaseQrdManageService {
    String getBcgdQrdPdf(List<WordFillDTO> wordFillDTOList, String data, String dkmc, String qrdjflx, String fileName, String etlCode);


    String getBcgdQrdPdf(String taskId, String etlCode);

    void deleteBcgdQrdPdf(String taskId, String etlCode);
}
