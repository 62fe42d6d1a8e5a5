package com.garralin.zbph.api.constant;

/**
 * 日常监测
 */
public class JobConstant {
    /**
     * 用于存储Web当前正在运行的日常监测任务
     */
    public final static String JOB_REDIS_RJCGANALY_WEB = "JOB_REDIS_RJCGANALY_WEB_ID";

    /**
     * 用于存储Web日常监测任务状态(监听用)
     */
    public final static String JOB_REDIS_RJCGANALYSTATE_WEB = "JOB_REDIS_RJCGANALYSTATE_WEB_ID";



}
