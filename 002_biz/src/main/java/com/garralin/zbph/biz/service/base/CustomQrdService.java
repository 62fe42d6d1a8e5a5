/*
 * Turns one ZgckDTO into a list of WordFillDTO fill values.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.dto.base.WordFillDTO;
import com.garralin.zbph.biz.dto.zgck.ZgckDTO;

import java.util.List;

public interface CustomQrdService {
    List<WordFillDTO> customFill(ZgckDTO zgckdk);
}
