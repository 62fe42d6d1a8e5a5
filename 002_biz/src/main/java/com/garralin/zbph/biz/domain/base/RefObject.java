/*
 * Mutable holder that lets a method pass a value back through an argument; the value is null
 * unless set.
 */
package com.garralin.zbph.biz.domain.base;

public class RefObject<T> {
    private T value;

    public T get() {
        return this.value;
    }

    public void set(T object) {
        this.value = object;
    }

    public RefObject() {
    }

    public RefObject(T value) {
        this.value = value;
    }
}
