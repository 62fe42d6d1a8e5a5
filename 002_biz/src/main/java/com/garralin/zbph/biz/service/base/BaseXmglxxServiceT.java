/*
 * Typed to a BaseXmglxx subtype T, finds, batch inserts-or-updates and deletes records keyed by
 * xmid.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.domain.base.BaseXmglxx;

import java.util.List;

public interface BaseXmglxxServiceT<T extends BaseXmglxx> {
    void deleteByXmid(String xmid);

    void batchInsertOrUpdate(String xmid, List<T> resultList);

    List<T> findByXmid(String xmid);

}
