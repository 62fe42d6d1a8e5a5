/*
 * Operation kinds; Detail's code is Query, not Detail, and this enum has no fromValue lookup.
 */
package com.garralin.zbph.biz.constant.base;

public enum EnumGlxxOpertype implements BaseEnum{

    SaveOrUpdate("SaveOrUpdate"),
    Delete("Delete"),
    Detail("Query");

    public final String value;

    private EnumGlxxOpertype(String value) {
        this.value = value;
    }

    @Override
    public String toValue() {
        return value;
    }
}
