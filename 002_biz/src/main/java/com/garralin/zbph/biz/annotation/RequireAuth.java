/*
 * Runtime annotation for methods, holding a list of strings that defaults to an empty array.
 */
package com.garralin.zbph.biz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequireAuth {
    String[] value() default {}; // 缺省值
}
