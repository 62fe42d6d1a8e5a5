/*
 * Runtime marker for types only, carrying one optional string value that is empty when it is not
 * given.
 */
package com.garralin.zbph.biz.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ProcessListener {
    String value() default "";
}
