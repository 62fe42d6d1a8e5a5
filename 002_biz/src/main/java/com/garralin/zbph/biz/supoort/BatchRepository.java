/*
 * Inserts a list of entities in one transaction, persisting each one and flushing every 500 so
 * that pending inserts reach the database in chunks.
 */
package com.garralin.zbph.biz.supoort;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA 批量新增：逐条 persist，每批刷新（不清空持久化上下文，调用方持有的实体保持托管）
 */
@Repository
public class BatchRepository {

    private static final int BATCH_SIZE = 500;

    @PersistenceContext
    private EntityManager entityManager;

    @Transactional(rollbackFor = Exception.class)
    public <T> void batchInsert(List<T> list) {
        // A null list does nothing; an empty list only flushes.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            entityManager.persist(list.get(i));
            // With 1200 entities, flushes happen after the 500th and the 1000th, and the final
            // flush after the loop writes the last 200.
            if ((i + 1) % BATCH_SIZE == 0) {
                entityManager.flush();
            }
        }
        entityManager.flush();
    }
}
