/*
 * Looks up a single ExcelTemplate by its name.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.ExcelTemplate;

public interface ExcelTemplateService {
    ExcelTemplate findByName(String name);
}
