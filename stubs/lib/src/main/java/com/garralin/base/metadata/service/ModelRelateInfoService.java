/*
 * Stand-in for com.garralin.base.metadata.service.ModelRelateInfoService (outside library, not served by any registry).
 * Related tables of a main table (tb_model_relate_info).
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.domain.ModelRelateInfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ModelRelateInfoService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<ModelRelateInfo> findByMainTableName(String mainTableName) {
        return jdbcTemplate.query(
                "select f_id as id, f_main_table_name as main_table_name, f_rel_table_name as rel_table_name,"
                        + " f_rel_field_name as rel_field_name, f_map_name as map_name"
                        + " from tb_model_relate_info where lower(f_main_table_name) = lower(?) order by f_map_name",
                new BeanPropertyRowMapper<>(ModelRelateInfo.class), mainTableName);
    }
}
