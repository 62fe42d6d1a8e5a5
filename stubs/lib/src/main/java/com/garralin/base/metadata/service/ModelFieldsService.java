/*
 * Stand-in for com.garralin.base.metadata.service.ModelFieldsService (outside library, not served by any registry).
 * Reads the field metadata of a table from tb_model_fields.
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.domain.ModelFields;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ModelFieldsService {

    static final String SELECT = "select f.f_id as id, f.f_table_name as table_name, f.f_field_name as field_name,"
            + " f.f_alias as alias, f.f_field_type as field_type, f.f_field_length as field_length,"
            + " f.f_is_primary as is_primary, f.f_is_required as is_required, f.f_excel_header as excel_header,"
            + " f.f_shp_field as shp_field, f.f_srid as srid, f.f_sort as sort from tb_model_fields f";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 表的全部字段（按排序号）
     */
    public List<ModelFields> findByTableName(String tableName) {
        return jdbcTemplate.query(SELECT + " where lower(f.f_table_name) = lower(?) order by f.f_sort, f.f_field_name",
                new BeanPropertyRowMapper<>(ModelFields.class), tableName);
    }

    /**
     * 表的主键字段，未配置时为 null
     */
    public ModelFields findByTableNamePrimary(String tableName) {
        return findByTableName(tableName).stream()
                .filter(f -> f.getIsPrimary() != null && f.getIsPrimary() == 1)
                .findFirst().orElse(null);
    }
}
