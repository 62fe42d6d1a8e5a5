/*
 * Runtime annotation for fields that names a service class, defaulting to XmglxxServiceUtil, a set
 * of EnumGlxxOpertype operations to skip, and a free-text tag.
 */
package com.garralin.zbph.biz.annotation;

import com.garralin.zbph.biz.constant.base.EnumGlxxOpertype;
import com.garralin.zbph.biz.service.base.impl.XmglxxServiceUtil;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = java.lang.annotation.ElementType.FIELD)
@Documented
@Inherited
public @interface XmglxxJSON {
    /**
     * Raw Class type, so any class is accepted here.
     */
    Class serviceClass() default XmglxxServiceUtil.class;
    EnumGlxxOpertype[] ignoreOpers() default {};
    String tag() default "";
}
