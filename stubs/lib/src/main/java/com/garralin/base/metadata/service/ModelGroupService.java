/*
 * Stand-in for com.garralin.base.metadata.service.ModelGroupService (outside library, not served by any registry).
 * Field groups of a table (tb_model_group), e.g. the columns of a list or an export.
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.domain.ModelFields;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ModelGroupService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 分组内的字段（按分组排序号）；分组为空或不存在时返回空列表
     */
    public List<ModelFields> findModelFields(String tableName, String groupCode) {
        if (groupCode == null || groupCode.trim().isEmpty()) {
            return new ArrayList<>();
        }
        return jdbcTemplate.query(ModelFieldsService.SELECT
                        + " join tb_model_group g on lower(g.f_table_name) = lower(f.f_table_name) and g.f_field_name = f.f_field_name"
                        + " where lower(f.f_table_name) = lower(?) and g.f_group_code = ? order by g.f_sort, f.f_sort",
                new BeanPropertyRowMapper<>(ModelFields.class), tableName, groupCode);
    }
}
