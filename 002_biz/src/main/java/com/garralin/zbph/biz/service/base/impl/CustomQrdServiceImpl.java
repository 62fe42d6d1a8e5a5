/*
 * Supplies locally customized fill items for confirmation documents; this default replaces or adds
 * nothing for any ZgckDTO.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.dto.base.WordFillDTO;
import com.garralin.zbph.biz.dto.zgck.ZgckDTO;
import com.garralin.zbph.biz.service.base.CustomQrdService;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 确认单的地方定制填充项。标准确认单没有定制项，各地如需替换或增加填充内容，在此返回同名的填充项。
 */
@Service
public class CustomQrdServiceImpl implements CustomQrdService {

    @Override
    public List<WordFillDTO> customFill(ZgckDTO zgckdk) {
        // The shared empty list is immutable, so callers cannot add to it.
        return Collections.emptyList();
    }
}
