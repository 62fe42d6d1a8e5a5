package com.garralin.zbph.biz.constant.zbsync;

/**
 * @Description: 指标同步模块的常量
 **/
public class ZbsyncConstant {

    /**
     * 查询当年指标接口后缀
     */
    public static final String GETZBSX = "/index/getZbsx";

    /**
     * 同步三下指标接口后缀
     */
    public static final String UPLOADSXZBSX = "/index/uploadSxzbsx";

    /**
     * 推送基础指标库接口后缀
     */
    public static final String SYNCJCZBK = "/index/syncJczbkXfs";
    /**
     * 推送指标测算明细接口后缀
     */
    public static final String SYNCZBCZMX = "/index/syncZbczmx";
    /**
     * 推送补充供地置换明细接口后缀
     */
    public static final String SYNCBCGDDLMX = "/index/syncBcgddlmx";

    /**
     * 同步当前用户下指标关系
     */
    public static final String SYNCZBGX = "/index/syncZbgxXfs";

    /**
     * 查配当前省挂市指标下级市的指标关系
     */
    public static final String CXGGZBGX = "/index/cxggZbgx";

    /**
     * 核销指标关系接口后缀
     */
    public static final String HXZBGX = "/index/hxZbgx";

    /**
     * 获取全部指标接口后缀
     */
    public static final String GETALLZB = "/index/getAllzb";

    /**
     * 查配当前用户所有指标测算
     */
    public static final String GETALLZBCZMX = "/index/getAllzbczmx";

    /**
     * 查询当前市指标历史明细
     */
    public static final String GETHISTORYDETAILS = "/index/getHistoryDetails";
    /**
     * 封装本级上年遗存数据
     */
    public static final String GETCARRYOVERINDEX = "/index/getCarryoverIndex";

    /**
     * 推送指标上报审核增量数据
     */
    public static final String SYNCJZZBBZSH = "/index/syncJzzbbZsh";
    /**
     * 审核后台村庄指标
     */
    public static final String READZIP = "/index/readZip";
    /**
     * 审核后台县地类
     */
    public static final String REDUCELANDZIP = "/index/reduceLandZip";
    /**
     * 审核后台新增县
     */
    public static final String SAVEORUPDATEXM = "/index/saveOrUpdateXm";
    /**
     * 审核后台镇级指标填报
     */
    public static final String INSERTXZQ = "/index/checkAndInsert";

    /**
     * 外网根据县编码后台删除
     */
    public static final String DELETEXZQ = "/index/deleteByCodes";

    /**
     * 内网改变指标发布状态
     */
    public static final String UPDATEINDICATORISSUANCE = "/index/updateIndicatorIssuance";

    /**
     * 指标草案交换接口
     */
    public static final String ZBCZMXSUBMIT = "/index/zbczmxSubmit";

}
