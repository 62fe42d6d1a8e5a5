/*
 * Applies the Flyway scripts in the classpath location /db/zbph25rc to the context's DataSource
 * while Spring creates this bean. Its own history table, t_zbph25rc_history, keeps these versions
 * apart from the zbph25 set, so each set is applied and tracked on its own. baselineOnMigrate
 * baselines an existing schema without the table instead of failing, and cleanDisabled blocks
 * Flyway's clean command.
 */
package com.garralin.zbph.api.config;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
@Order(6)
public class ZbphFlywayConfig25rc {
    private static final String BASE_SQL_LOCATION = "/db/zbph25rc";
    private static final String ENCODING = "UTF-8";
    private static final Logger log = LoggerFactory.getLogger(ZbphFlywayConfig25rc.class);

    @Autowired
    protected ApplicationContext applicationContext;

    @Bean
    public void indicatorMigrate25rc () {
        try {
            DataSource dataSource = applicationContext.getBean(DataSource.class);
            Flyway flyway = Flyway.configure()
                    .dataSource(dataSource)
                    .locations(BASE_SQL_LOCATION)
                    .encoding(ENCODING)
                    .baselineOnMigrate(true)
                    .table("t_zbph25rc_history")
                    .cleanDisabled(true)
                    .load();
            flyway.migrate();
        } catch (Exception e) {
            log.error("业务库更新失败", e);
            // Rethrowing aborts application startup; the cause is kept.
            throw new IllegalStateException("业务库更新失败", e);
        }
    }
}
