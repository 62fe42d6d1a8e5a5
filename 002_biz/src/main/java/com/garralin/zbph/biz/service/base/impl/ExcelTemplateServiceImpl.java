/*
 * Thin service that looks up Excel templates by name through the repository, returning whatever
 * the repository's findByName yields.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.dao.base.ExcelTemplateRepository;
import com.garralin.zbph.biz.domain.base.ExcelTemplate;
import com.garralin.zbph.biz.service.base.ExcelTemplateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Excel模板服务实现类
 */
@Service
public class ExcelTemplateServiceImpl implements ExcelTemplateService {

    @Autowired
    private ExcelTemplateRepository excelTemplateRepository;

    /**
     * Delegates straight to the repository with no checks of its own.
     */
    @Override
    public ExcelTemplate findByName(String name) {
        return excelTemplateRepository.findByName(name);
    }
}
