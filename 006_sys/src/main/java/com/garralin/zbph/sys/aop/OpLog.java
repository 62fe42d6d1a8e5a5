/*
 * Runtime annotation for methods or parameters that carries an operation name, detail text,
 * operation kind and system; because it is kept at runtime, reflection can read it, and each
 * element falls back to its default when omitted.
 */
package com.garralin.zbph.sys.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.METHOD})  
@Retention(RetentionPolicy.RUNTIME)  
@Documented//说明该注解将被包含在javadoc中 
@Inherited//说明子类可以继承父类中的该注解
public  @interface OpLog {
	public String name() default "";
	public String detail() default "";
	// If left out, the kind is search and the system is yunwei.
	public OpType opType() default OpType.search;
	public SystemType systemId() default SystemType.yunwei;
	
	public enum OpType{
		
		search,
		add,
		update,
		del,
		login,
		loginout
	   
	}
	public enum SystemType{
		
		other,
		menhu,
		yunwei
	   
	}
	
}
