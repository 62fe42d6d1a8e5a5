/*
 * Narrows the entity service to types extending AbstractXmxx and adds lookups by ids, by name and
 * by a filter that returns only ids, plus a name check, bulk update by ids, deletion by an id and
 * a statistics form grouped by EnumXzqLevel.
 */
package com.garralin.zbph.biz.service.base;

import com.garralin.zbph.biz.constant.base.EnumStatType;
import com.garralin.zbph.biz.constant.base.EnumXzqLevel;
import com.garralin.zbph.biz.domain.base.AbstractXmxx;

import java.util.List;
import java.util.Map;

public interface AbstractXmxxService<T extends AbstractXmxx> extends AbstractObjectService<T>, AbstractEntityService<T>{

    /**
     * 根据id查找
     * @param id
     * @return
     */
    @Override
    T findById(String id);

    List<String> findIds(String filterParam);

    T findByName(String name);

    boolean checkNameValid(String mc, String id);

    List<T> findByIds(Iterable<String> ids);

    List<T> findByIds(Iterable<String> ids, String tablename);

    List<T> findByIds(Iterable<String> ids, List<String> fields);

    void deleteByXmid(String id);

    int updateByIds(Iterable<String> ids ,T entity);

    /**
     * The EnumXzqLevel group comes before the column map; the varargs group fields stay last.
     */
    List<Map<String,Object>> stat(String filterParam, EnumXzqLevel groupField, Map<String, EnumStatType> columnMap, String ... groupFields);
}
