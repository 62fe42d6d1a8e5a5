/*
 * Declares one paged query over Zbkxmtj records, driven by filter and sort strings.
 */
package com.garralin.zbph.biz.service.zbktj;

import com.garralin.zbph.biz.domain.zbktj.Zbkxmtj;

import org.springframework.data.domain.Page;

public interface ZbkxmtjService {

    Page<Zbkxmtj> queryByPage(String filterParam, String sortParam, int start, int limit);
}
