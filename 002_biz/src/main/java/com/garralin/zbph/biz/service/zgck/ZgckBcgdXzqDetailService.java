/*
 * Adds no methods to BaseXmglxxService, which it extends without a type argument.
 */
package com.garralin.zbph.biz.service.zgck;

import com.garralin.zbph.biz.service.base.BaseXmglxxService;

public interface ZgckBcgdXzqDetailService extends BaseXmglxxService {
}
