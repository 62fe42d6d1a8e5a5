/*
 * Binds the generic entity service to a table name fixed at construction, using HashMap as the row
 * type.
 */
package com.garralin.zbph.biz.service.base.impl;

import java.util.HashMap;

public class EntityServiceUtil extends AbstractEntityServiceImpl<HashMap> {
    private String tableName;

    public EntityServiceUtil(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
