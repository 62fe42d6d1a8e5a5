/*
 * Runtime annotation that marks a class or its fields for GeoJSON output, naming the feature
 * property, the database column, and whether a field is the geometry or the ID.
 */
package com.garralin.zbph.biz.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value= {java.lang.annotation.ElementType.TYPE, java.lang.annotation.ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
@Documented
@Inherited
// 在类型生成GeoJSON字符串时，配置需要输出的字段
public @interface GeoJSON {
    String name() default "feature"; // 要素的属性字段名称
    String field() default "";   // 数据库的字段名称， 没有的使用beanName
    boolean isGeometry() default false; // 是否是空间字段， 不用获取结果，默认false
    boolean isID() default false;   // 是否是ID字段， 如果没有的话， 默认使用cjbh字段
    // Declared type for the field; Object.class when it is not set.
    Class<?> type() default Object.class;
}
