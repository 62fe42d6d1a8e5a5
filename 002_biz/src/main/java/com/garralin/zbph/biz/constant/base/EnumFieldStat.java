/*
 * SQL aggregate names; each constant's public value equals its own name.
 */
package com.garralin.zbph.biz.constant.base;

/***
 *  定义SQL的统计类型，主要是sum\count\max\min类的
 */
public enum  EnumFieldStat  {
    count("count"),
    sum("sum"),
    avg("avg"),
    max("max"),
    min("min"),
    ;

    public final String value ;

    EnumFieldStat(String value){
        this.value = value;
    }

}
