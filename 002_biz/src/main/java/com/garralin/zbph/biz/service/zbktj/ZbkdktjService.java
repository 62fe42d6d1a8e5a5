/*
 * Declares a paged query of Zbkdktj rows taking filter and sort strings.
 */
package com.garralin.zbph.biz.service.zbktj;

import com.garralin.zbph.biz.domain.zbktj.Zbkdktj;

import org.springframework.data.domain.Page;

public interface ZbkdktjService {

    Page<Zbkdktj> queryByPage(String filterParam, String sortParam, int start, int limit);
}
