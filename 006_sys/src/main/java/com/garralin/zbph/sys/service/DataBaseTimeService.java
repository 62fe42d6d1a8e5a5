/*
 * Spring service that reads the current timestamp from the database through the injected
 * JdbcTemplate.
 */
package com.garralin.zbph.sys.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.Date;

/**
 * 数据库当前时间（多台服务器以数据库时钟为准）
 */
@Service
public class DataBaseTimeService {
    @Autowired
    JdbcTemplate jdbcTemplate;

    public Date getCurrentTime() {
        // current_timestamp is evaluated by the database, so the result follows its clock.
        // queryForObject throws if the query does not return exactly one row.
        return jdbcTemplate.queryForObject("select current_timestamp", Date.class);
    }
}
