/*
 * Common contract for enums that expose their stored string code through toValue.
 */
package com.garralin.zbph.biz.constant.base;

public interface BaseEnum {

    String toValue();

}
