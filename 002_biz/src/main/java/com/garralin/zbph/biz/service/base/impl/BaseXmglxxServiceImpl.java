/*
 * Base class for JPA services that keep detail rows of type T per project. A concrete subclass
 * binds T through its generic superclass; getEntityClass recovers it by reflection on every call.
 * Each operation then hands the work, together with that class, to a per-instance
 * XmglxxServiceUtil, and the write operations run in a transaction that rolls back on any
 * exception.
 */
package com.garralin.zbph.biz.service.base.impl;

import com.garralin.zbph.biz.domain.base.AbstractXmxx;
import com.garralin.zbph.biz.domain.base.BaseXmglxx;
import com.garralin.zbph.biz.service.base.BaseXmglxxService;
import com.garralin.zbph.biz.service.base.BaseXmglxxServiceT;
import com.garralin.zbph.sys.domain.SysUser;
import com.garralin.zbph.sys.support.SpringContextUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.transaction.annotation.Transactional;

/**
 * 项目关联信息（明细）服务基类：按所属项目 xmid 查询、删除、批量新增或更新明细实体 T（JPA）。
 */
public abstract class BaseXmglxxServiceImpl<T extends BaseXmglxx> implements BaseXmglxxServiceT<T>, BaseXmglxxService {

    /**
     * Helper that performs the actual JPA queries, deletes and saves for this service.
     */
    private final XmglxxServiceUtil<T> util = new XmglxxServiceUtil<>();

    @SuppressWarnings("unchecked")
    protected Class<T> getEntityClass() {
        // Spring proxy classes carry "$$" in their name and declare no type argument, so the walk
        // starts from the first real class. It then climbs until the generic superclass is
        // BaseXmglxxServiceImpl and returns its first type argument, e.g. FooService extends
        // BaseXmglxxServiceImpl<Foo> yields Foo.
        Class<?> clazz = getClass();
        while (clazz.getName().contains("$$")) {
            clazz = clazz.getSuperclass();
        }
        Type type = clazz.getGenericSuperclass();
        while (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != BaseXmglxxServiceImpl.class) {
            clazz = clazz.getSuperclass();
            type = clazz.getGenericSuperclass();
        }
        return (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByXmid(String xmid) {
        util.deleteByXmid(xmid, getEntityClass());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchInsertOrUpdate(String xmid, List<T> resultList) {
        util.batchInsertOrUpdate(xmid, resultList);
    }

    @Override
    public List<T> findByXmid(String xmid) {
        return util.findByXmid(xmid, getEntityClass());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteByXmxx(AbstractXmxx xmxx, String glxm) {
        util.deleteByXmxx(xmxx, glxm, getEntityClass());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @SuppressWarnings("unchecked")
    public void batchInsertOrUpdate(SysUser user, AbstractXmxx xmxx, List resultList, String glxm) {
        // The raw list is cast without checking, so elements of another type are not caught here.
        util.batchInsertOrUpdate(user, xmxx, (List<T>) resultList, glxm);
    }

    @Override
    public List findByXmxx(AbstractXmxx xmxx, String glxm) {
        // through findByXmid, which a subclass may extend; detached as the helper's findByXmxx does
        List<T> result = findByXmid(xmxx.getXmid());
        // Detached entities are no longer tracked by the EntityManager, so changes a caller makes
        // to them are not flushed on commit.
        result.forEach(SpringContextUtil.getBean(EntityManager.class)::detach);
        return result;
    }
}
