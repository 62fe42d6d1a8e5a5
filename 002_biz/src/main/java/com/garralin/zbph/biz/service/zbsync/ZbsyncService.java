package com.garralin.zbph.biz.service.zbsync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.zbph.biz.domain.zbkmanager.ZBKOperateDetail;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 指标库数据同步
 */
public interface ZbsyncService {

    /**
     * 测试部接口连通性
     *
     * @param param
     * @param url
     * @return
     */
    JSONObject createHttp(JSONObject param, String url);

    /**
     * 测试部接口连通性（封装本地参数，选择性封装data结构）
     *
     * @param param
     * @param url
     * @param paramWithData 是否需要封装data
     * @return
     */
    JSONObject createHttp(JSONObject param, String url, Boolean paramWithData);

    /**
     * 检测传参为array的接口
     *
     * @param param
     * @param url
     * @return
     */
    JSONObject createHttpForArray(JSONArray param, String url);

    /**
     * 获取省下下发的指标
     *
     * @param xzqdm
     * @param zblx  ZHTZB、NYTZB、XJGDTZB
     * @return
     */
    JSONObject getZbsx(String xzqdm, String zblx);

    /**
     * 上传省下下发的指标上报(地级市)
     * <p>
     * pcode +"_" sdateTime+edateTime +"_"+zblx
     *
     * @param pcode
     * @param zblx
     * @return
     */
    JSONObject uploadSxzbsx(String pcode, String zblx);

    /**
     * 对指标信息进行同步，指标字典表
     * <p>
     * 指标类型字典表
     * <p>
     * 指标类型限制表
     * <p>
     * 指标编码类型关系表
     *
     * @param pcode
     * @return
     */
    JSONArray syncJczbk(String pcode);

    void insertZbkQdl();

    /**
     * 省指标分配状态同步
     *
     * @param zbbm
     * @return success
     */
    JSONObject syncZbgx(String zbbm);

    /**
     * 查询部和省指标分配状态信息
     *
     * @param zbbm
     * @return state 00分配中，01分配完成，02分配失败  01为分配完成 如果为02失败，需重新调用zbgxAPI接口 msg分配失败原因
     */
    JSONObject cxggZbgx(String zbbm);

    /**
     * 查询市选择省的指标分配
     */
    void hxZbgx(String zbbm);

    /**
     * 同步省下指标数据
     * @param xzqdm
     * @return
     */
    JSONObject getAllzb(String xzqdm, String zblx);

    /**
     * 查询某个批次的指标产生明细
     * @param zbbm
     * @return
     */
    JSONObject getAllzbczmx(String zbbm, String zblx);

    /**
     * 获取部入库批次号的缓存交易流水数据
     */
    JSONObject getHistoryDetails(String hzrklsh);

    /**
     * 获取部入库批次号的结转指标数据
     */
    JSONObject getCarryoverIndex(String hzrklsh);


    /**
     * 把部中不动产支持保障和地类使用指标同步一次 （总行批次获取不动产和地类使用指标状态为1 ）
     */
    void inputBjZbk();

    /**
     * 最终同步表不动产和地类使用指标，消耗剩余指标
     */
    @Transactional(rollbackFor = Exception.class)
    void inputBjZbkYn();


    /**
     * 将全部需要增减指标的进行指标出库申请
     */
    JSONObject syncJzzbbZsh();

    /**
     * 部入库逻辑批次号 获取部出库批次号
     * @param hzrklsh
     * @return
     */
    String getHzcklshBjByHzrklsh(String hzrklsh);

    void setZbgxForJczbkSync(List<ZBKOperateDetail> detailsList);


    void setCxggZbgxForJczbkSync(List<ZBKOperateDetail> detailsList);


    /**
     * 数据压缩包方式
     * 省下指标库单独现存压缩包
     * @return
     */
    JSONObject readZipForBxt(List<ZBKOperateDetail> zbkOperateDetailList);


    /**
     * 数据压缩包方式
     * 省下指标库单独现存压缩包
     * 地级市库 多个压缩包
     * @param zbkOperateDetailList
     * @return
     */
    JSONObject reduceLandZip(List<ZBKOperateDetail> zbkOperateDetailList);


    /**
     * 保存或更新项目信息接口 saveOrUpdateXmxx
     * @param zbkOperateDetailList
     * @return
     */
    JSONObject saveOrUpdateXm(List<ZBKOperateDetail> zbkOperateDetailList);

    /**
     * 编辑部行政区信息，并模拟住转级行政区
     * @return
     */
    JSONObject checkAndInsertXzq(String xzqdm,String xzqmc);

    /**
     * 根据code删除行政区
     * @param xzqdms
     * @return
     */
    JSONObject deleteByCodes(String xzqdms);


    /**
     * 指标下发更新
     * @param xzqdm
     * @param zblx
     * @return
     */
    JSONObject updateIndicatorIssuance(String xzqdm, String zblx);


    /**
     * 再内部分指标产生明细表数据
     * @param zbbm
     * @return
     */
    JSONObject zbczmxSubmit(String zbbm);

}
