/*
 * Maps job statuses to integer codes and Chinese labels held in public fields; no lookup from a
 * code is defined.
 */
package com.garralin.zbph.biz.constant.base;

/**状态：
 * 1：成功
 * 0：进行中
 * -1：失败
 * 99：队列中
 * */
public enum EnumStatusType {

    SUCCESS(1,"成功"),

    FAILED(-1,"失败"),

    RUNNING(0, "进行中"),

    QUEUE(99, "队列中");

    public Integer value;

    public String type;

    EnumStatusType(Integer value, String type) {
        this.value=value;
        this.type=type;
    }
}
