/*
 * Spring component that reads serial-number rules through the injected JPA EntityManager.
 */
package com.garralin.zbph.biz.domain.base;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Component;

/**
 * 流水号规则配置（gzpz = 规则配置），规则行保存在 tb_zbph_lsh_config
 */
@Component
public class BaseLshConfigBean {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Loads every rule row with an unfiltered JPQL query; an empty table gives an empty list.
     */
    public List<BaseLshConfig> getGzpz() {
        return entityManager.createQuery("select c from BaseLshConfig c", BaseLshConfig.class).getResultList();
    }
}
