/*
 * Stand-in for com.garralin.base.metadata.service.ModelObjectinfoService (outside library, not served by any registry).
 * Resolves a service name to its table (tb_model_objectinfo).
 */
package com.garralin.base.metadata.service;

import com.garralin.base.metadata.domain.ModelObjectinfo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class ModelObjectinfoService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 未注册的服务名返回 null
     */
    public ModelObjectinfo findByServiceName(String serviceName) {
        List<ModelObjectinfo> list = jdbcTemplate.query(
                "select f_id as id, f_service_name as service_name, f_table_name as table_name, f_name as name"
                        + " from tb_model_objectinfo where f_service_name = ?",
                new BeanPropertyRowMapper<>(ModelObjectinfo.class), serviceName);
        return list.isEmpty() ? null : list.get(0);
    }
}
