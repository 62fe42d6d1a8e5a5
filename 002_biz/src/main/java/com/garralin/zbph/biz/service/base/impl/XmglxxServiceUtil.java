/*
 * Generic JPA helpers that delete, save and query any BaseXmglxx subtype by its project id,
 * building Criteria API statements against the entity class passed in. Each method gets the
 * EntityManager from the Spring context on every call instead of holding one. The attribute name
 * comes from FieldUtil applied to BaseXmglxx::getXmid, so all four queries filter on the same
 * attribute. The xmxx-based overloads do the same work as the xmId ones, reading the id from the
 * project object. They ignore segment and opUser.
 */
package com.garralin.zbph.biz.service.base.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.base.BaseXmglxx;
import com.garralin.zbph.biz.supoort.FieldUtil;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.springframework.transaction.annotation.Transactional;

public class XmglxxServiceUtil<T extends BaseXmglxx> {

    /**
     * 根据项目ID删除
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteByXmid(String xmId, Class<T> tClass) {
        EntityManager em = SpringContextUtil.getBean(EntityManager.class);
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaDelete<T> delete = cb.createCriteriaDelete(tClass);
        Root<T> e = delete.from(tClass);
        delete.where(cb.equal(e.get(FieldUtil.getFieldName(BaseXmglxx::getXmid)), xmId));
        // The bulk delete runs directly in the database. Under JPA it does not cascade, and it
        // does not update entities of this type already loaded in the persistence context.
        // executeUpdate needs an active transaction.
        em.createQuery(delete).executeUpdate();
    }

    /**
     * 批量插入或更新
     */
    @Transactional(rollbackFor = Exception.class)
    public void batchInsertOrUpdate(String xmId, List<T> bcgdDetails) {
        EntityManager em = SpringContextUtil.getBean(EntityManager.class);
        // A null list throws NullPointerException, and an empty one does nothing. Each item is set
        // to xmId, which replaces any project id it had.
        for (T t : bcgdDetails) {
            t.setXmid(xmId);
            // An empty or null id marks a new row: it gets a random UUID and is persisted. Any
            // other id is merged. Merge copies the state into a managed instance, so later edits
            // to t itself are not tracked.
            if (StrUtil.isEmpty(t.getId())) {
                t.setId(UUID.randomUUID().toString());
                em.persist(t);
            } else {
                em.merge(t);
            }
        }
    }

    /**
     * 根据项目ID查询
     */
    public List<T> findByXmid(String xmId, Class<T> tClass) {
        EntityManager em = SpringContextUtil.getBean(EntityManager.class);
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> criteriaQuery = cb.createQuery(tClass);
        Root<T> e = criteriaQuery.from(tClass);
        criteriaQuery.where(cb.equal(e.get(FieldUtil.getFieldName(BaseXmglxx::getXmid)), xmId));
        // Results stay managed, so the caller's changes to them can be flushed with the
        // surrounding transaction.
        return em.createQuery(criteriaQuery).getResultList();
    }

    /**
     * 通过项目信息删除相应的关联信息
     *
     * @param xmxx 项目基本信息
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteByXmxx(AbstractXmxx xmxx, String segment, Class<T> tClass) {
        EntityManager em = SpringContextUtil.getBean(EntityManager.class);
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaDelete<T> delete = cb.createCriteriaDelete(tClass);
        Root<T> e = delete.from(tClass);
        // Same bulk delete as deleteByXmid, keyed by the project object's xmid; the segment
        // argument does not narrow it.
        delete.where(cb.equal(e.get(FieldUtil.getFieldName(BaseXmglxx::getXmid)), xmxx.getXmid()));
        em.createQuery(delete).executeUpdate();
    }

    /**
     * 通过项目信息更新或插入相应的关联信息，
     *
     * @param opUser     操作人
     * @param xmxx       项目基本信息
     * @param bcgdDetails 项目关联信息
     * @param segment    相应的分段
     */
    @Transactional(rollbackFor = Exception.class)
    public void batchInsertOrUpdate(SysUser opUser, AbstractXmxx xmxx, List<T> bcgdDetails, String segment) {
        EntityManager em = SpringContextUtil.getBean(EntityManager.class);
        for (T t : bcgdDetails) {
            t.setXmid(xmxx.getXmid());
            if (StrUtil.isEmpty(t.getId())) {
                t.setId(UUID.randomUUID().toString());
                em.persist(t);
            } else {
                em.merge(t);
            }
        }
    }

    /**
     * 通过项目信息获取相应的关联信息
     *
     * @param xmxx    项目基本信息
     * @param segment 相应的分段
     */
    public List<T> findByXmxx(AbstractXmxx xmxx, String segment, Class<T> tClass) {
        EntityManager em = SpringContextUtil.getBean(EntityManager.class);
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> criteriaQuery = cb.createQuery(tClass);
        Root<T> e = criteriaQuery.from(tClass);
        criteriaQuery.where(cb.equal(e.get(FieldUtil.getFieldName(BaseXmglxx::getXmid)), xmxx.getXmid()));
        List<T> result = em.createQuery(criteriaQuery).getResultList();
        // Results are detached, so callers can edit them without those edits being flushed. This
        // differs from findByXmid, which returns managed entities.
        result.stream().forEach(f -> em.detach(f));
        return result;
    }
}
