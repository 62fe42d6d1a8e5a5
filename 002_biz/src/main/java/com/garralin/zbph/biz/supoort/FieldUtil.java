/*
 * Static shortcut returning the field name a FieldGetter reports.
 */
package com.garralin.zbph.biz.supoort;

public class FieldUtil {
  public static <T, R> String getFieldName(FieldGetter<T, R> fieldGetter) {
    return fieldGetter.getFieldName();
  }
}
