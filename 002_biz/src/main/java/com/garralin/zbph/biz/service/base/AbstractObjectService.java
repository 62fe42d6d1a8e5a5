/*
 * Default methods that work out the concrete entity class T from an implementation's generic
 * superclass by reflection and use it to build entities from maps with hutool's
 * BeanUtil.mapToBean; getDefault builds one from an empty map.
 */
package com.garralin.zbph.biz.service.base;

import cn.hutool.core.bean.BeanUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public interface AbstractObjectService<T> {

    default T getDefault() {
        try {
            Map<String, Object> defaultBean = new HashMap<>();
            T entity = convertFromMap(defaultBean);
            return entity;
        } catch (Exception e) {
            // Wraps any failure, including the RuntimeException already thrown by convertFromMap,
            // in another RuntimeException.
            throw new RuntimeException(e);
        }
    }

    default T convertFromMap(Map<String, Object> mapObject) {
        try {
            // A null map yields null rather than an empty entity.
            if (mapObject == null) {
                return null;
            }
            Class clazz = this.getClass();
            // Skips subclasses whose class name contains "$$", as Spring's CGLIB proxies do, so
            // the declared service class is the one inspected.
            while (clazz.getName().contains("$$")) {
                clazz = clazz.getSuperclass();
            }
            Type type = clazz.getGenericSuperclass();
            // Climbs until a superclass is declared with type arguments; for a class extending
            // SomeBase<Foo>, the first argument Foo is taken as T.
            while (!(type instanceof ParameterizedType)) {
                clazz = clazz.getSuperclass();
                type = clazz.getGenericSuperclass();
            }
            Map<String, Class> genericMap = new HashMap<>();
            Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
            Class<T> classT = (Class<T>) actualTypeArguments[0];
            T beanObject = (T) BeanUtil.mapToBean(mapObject, classT,false);
            return beanObject;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same class resolution as convertFromMap but with no try block, so reflection failures
     * propagate unwrapped.
     */
    default Class getClassT() {
        Class clazz = this.getClass();
        while (clazz.getName().contains("$$")) {
            clazz = clazz.getSuperclass();
            continue;
        }
        Type type = clazz.getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
            type = clazz.getGenericSuperclass();
            continue;
        }
        Map<String, Class> genericMap = new HashMap<>();
        Type[] actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
        Class<T> classT = (Class<T>) actualTypeArguments[0];
        return classT;
    }

}
