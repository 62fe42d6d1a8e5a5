/*
 * Guard helpers that throw a RuntimeException carrying the caller's message when a condition
 * holds, so each validation rule is one call. Top-level methods test emptiness and equality
 * through hutool ObjectUtil, and Lists tests list size and predicate matches. CompareNumber parses
 * any value's toString as a number before comparing it with a bound. Each method returns normally
 * when its condition is false.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.core.util.ObjectUtil;

import java.util.List;
import java.util.function.Predicate;

/** 异常相关工具类 */
public class ExceptionCustomUtil {

    // ********************** 是否null相关 **********************
    /** 如果是empty则抛异常 */
    public static void isNull(Object object, String message) {
        // ObjectUtil.isEmpty also counts empty strings, collections, maps and arrays, so '' and an
        // empty list throw here just as null does.
        if( ObjectUtil.isEmpty(object) ){
            throw new RuntimeException(message);
        }
    }
    /** 如果不是empty则抛异常 */
    public static void isNotNull(Object object, String message) {
        if( ObjectUtil.isNotEmpty(object) ){
            throw new RuntimeException(message);
        }
    }
    /** 如果条件相等则抛异常 */
    public static void isEq(Object str, Object val, String message) {
        // ObjectUtil.equal is null-safe, so two nulls count as equal and throw here, while isNe
        // throws for null against a non-null value.
        if( ObjectUtil.equal(str, val) ){
            throw new RuntimeException(message);
        }
    }
    /** 如果条件不等则抛异常 */
    public static void isNe(Object str, Object val, String message) {
        if( ObjectUtil.notEqual(str, val) ){
            throw new RuntimeException(message);
        }
    }

    // ********************** List相关 **********************
    public static class Lists{
        /** List的size大于length则抛出message */
        public static void lengthLimit(List list, int length, String message){
            // Throws only when size exceeds length, so a list of exactly length elements passes; a
            // null list throws NullPointerException instead.
            if( list.size()>length ){
                throw new RuntimeException(message);
            }
        }
        /** List中没有满足条件的元素则抛异常 */
        public static <T> void anyMatch(List<T> list, Predicate<? super T> predicate, String message){
            // An empty list has no match, so it always throws.
            if( !list.stream().anyMatch(predicate) ){
                throw new RuntimeException(message);
            }
        }
    }



    // ********************** 大小比较相关 **********************
    public static class CompareNumber{
        /** 如果相等则抛异常，兼容字符串 */
        public static void isEq(Object num, Double constraint, String message){
            // Parsing num.toString lets both '3' and 3 match a Double bound; non-numeric text
            // throws NumberFormatException and a null num throws NullPointerException.
            // Double.equals compares bit patterns, so -0.0 and 0.0 differ while NaN equals NaN.
            Double aDouble = Double.valueOf(num.toString());
            if( constraint.equals(aDouble) ){
                throw new RuntimeException(message);
            }
        }
        /** 如果相等则抛异常，兼容字符串 */
        public static void isEq(Object num, Integer constraint, String message){
            // Integer.valueOf rejects decimal text, so num '2.0' or a Double 2.0 throws
            // NumberFormatException rather than the guard message.
            Integer val = Integer.valueOf(num.toString());
            if( constraint.equals(val) ){
                throw new RuntimeException(message);
            }
        }

        //////////////////////////////
        /** 如果不等则抛异常，兼容字符串 */
        public static void isNe(Object num, Double constraint, String message){
            // Same parsing as isEq; throws when the parsed value differs, e.g. num '2.5' against
            // 2.0.
            Double aDouble = Double.valueOf(num.toString());
            if( !constraint.equals(aDouble) ){
                throw new RuntimeException(message);
            }
        }
        /** 如果不等则抛异常，兼容字符串 */
        public static void isNe(Object num, Integer constraint, String message){
            Integer val = Integer.valueOf(num.toString());
            if( !constraint.equals(val) ){
                throw new RuntimeException(message);
            }
        }

        //////////////////////////////
        /** 大于constraint则抛异常，兼容字符串 */
        public static void isGt(Object num, Double constraint, String message){
            // The comparison unboxes constraint, so a null bound throws NullPointerException; num
            // '10' with 5.0 throws the message, while '5' with 5.0 passes.
            Double aDouble = Double.valueOf(num.toString());
            if( aDouble > constraint){
                throw new RuntimeException(message);
            }
        }
        /** 大于等于constraint则抛异常，兼容字符串 */
        public static void isGe(Object num, Double constraint, String message){
            // Differs from isGt only at equality: '5' with 5.0 throws here.
            Double aDouble = Double.valueOf(num.toString());
            if( aDouble >= constraint){
                throw new RuntimeException(message);
            }
        }

        //////////////////////////////
        /** 小于constraint则抛异常，兼容字符串 */
        public static void isLt(Object num, Double constraint, String message){
            // '3' with 5.0 throws; '5' with 5.0 passes.
            Double aDouble = Double.valueOf(num.toString());
            if( aDouble < constraint){
                throw new RuntimeException(message);
            }
        }
        /** 小于等于constraint则抛异常，兼容字符串 */
        public static void isLe(Object num, Double constraint, String message){
            // Also throws at equality, e.g. '5' with 5.0.
            Double aDouble = Double.valueOf(num.toString());
            if( aDouble <= constraint){
                throw new RuntimeException(message);
            }
        }
    }

}
