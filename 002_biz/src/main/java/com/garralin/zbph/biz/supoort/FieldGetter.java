package com.garralin.zbph.biz.supoort;

import java.beans.Introspector;
import java.io.Serializable;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.function.Function;

/**
 * 可序列化的 getter 方法引用（如 BaseXmglxx::getXmid），由此取得对应的属性名（xmid）
 */
@FunctionalInterface
public interface FieldGetter<T, R> extends Function<T, R>, Serializable {

    default String getFieldName() {
        try {
            Method writeReplace = getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            String method = ((SerializedLambda) writeReplace.invoke(this)).getImplMethodName();
            if (method.startsWith("get") && method.length() > 3) {
                return Introspector.decapitalize(method.substring(3));
            }
            if (method.startsWith("is") && method.length() > 2) {
                return Introspector.decapitalize(method.substring(2));
            }
            return method;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法解析方法引用对应的字段名", e);
        }
    }
}
