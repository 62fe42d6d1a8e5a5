/*
 * Builds, stores, pages and deletes log records for calls to a fixed set of remote "/index/..."
 * interface paths. builder turns a path into an unsaved record holding a new id, a timestamped
 * task name, an interface name, a direction label, the request time and the raw request parameter.
 * save fills in a missing status from the record's JSON response text before writing it through
 * the repository. findPages and delBjjkqqjlById pass straight through to the same repository.
 */
package com.garralin.zbph.biz.service.zbsync.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.base.support.QueryParamUtil;
import com.garralin.base.support.QuerySpecification;
import com.garralin.zbph.biz.dao.zbsync.BjjkqqjlSyncRepository;
import com.garralin.zbph.biz.domain.zbsync.BjjkqqjlSyncDetail;
import com.garralin.zbph.biz.service.zbsync.BjjkqqjlSyncService;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class BjjkqqjlSyncServiceImpl implements BjjkqqjlSyncService {
    /**
     * The only persistence dependency: save, paging and delete all go through this repository.
     */
    @Autowired
    private BjjkqqjlSyncRepository bjjkqqjlSyncRepository;
    @Override
    public BjjkqqjlSyncDetail builder(String interfacePath, String requestParam) {

        // A single instant feeds both the task-name suffix and requestTime, so the two always
        // agree to the second; the suffix is 14 digits, year through second, with no separators.
        Date now = new Date();
        String yyyyMMddHHmmss = DateUtil.format(now, "yyyyMMddHHmmss");
        BjjkqqjlSyncDetail detail = new BjjkqqjlSyncDetail();
        // A random UUID string per call, so every builder call yields a distinct record even when
        // two task names coincide.
        detail.setId(UUID.randomUUID().toString());

        // Exact, case-sensitive match on the whole path with no trimming; a null path makes the
        // String switch throw NullPointerException.
        switch (interfacePath){
            case "/index/getZbsx":
                // Task name is the interface name plus the timestamp, so two calls for the same
                // path in the same second get identical task names and are told apart only by id.
                detail.setTaskName("指标上限获取" + yyyyMMddHHmmss);
                detail.setInterfaceName("指标上限获取");
                // Each case sets one of exactly two direction labels, and the label is fixed per
                // path.
                detail.setInterfaceType("下行接口");
                break;
            case "/index/uploadSxzbsx":
                detail.setTaskName("市县指标上限同步" + yyyyMMddHHmmss);
                detail.setInterfaceName("市县指标上限同步");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/syncJczbkXfs":
                detail.setTaskName("基础指标库信息同步" + yyyyMMddHHmmss);
                detail.setInterfaceName("基础指标库信息同步");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/syncZbgxXfs":
                detail.setTaskName("建设项目挂钩补充耕地指标信息（占补关系）挂钩" + yyyyMMddHHmmss);
                detail.setInterfaceName("建设项目挂钩补充耕地指标信息（占补关系）挂钩");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/cxggZbgx":
                detail.setTaskName("建设项目挂钩补充耕地指标信息（占补关系）解挂" + yyyyMMddHHmmss);
                detail.setInterfaceName("建设项目挂钩补充耕地指标信息（占补关系）解挂");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/hxZbgx":
                detail.setTaskName("建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）" + yyyyMMddHHmmss);
                detail.setInterfaceName("建设项目挂钩补充耕地指标信息（占补关系）核销（省级获取）");
                detail.setInterfaceType("下行接口");
                break;
            case "/index/getAllzb":
                detail.setTaskName("获取基础指标库数据(含各类指标)" + yyyyMMddHHmmss);
                detail.setInterfaceName("获取基础指标库数据(含各类指标)");
                detail.setInterfaceType("下行接口");
                break;
            case "/index/getAllzbczmx":
                detail.setTaskName("获取部级操作指标操作明细" + yyyyMMddHHmmss);
                detail.setInterfaceName("获取部级操作指标操作明细");
                detail.setInterfaceType("下行接口");
                break;
            case "/index/updateIndicatorIssuance":
                detail.setTaskName("指标上限反馈" + yyyyMMddHHmmss);
                detail.setInterfaceName("指标上限反馈");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/getHistoryDetails":
                detail.setTaskName("获取部级历史指标" + yyyyMMddHHmmss);
                detail.setInterfaceName("获取部级历史指标");
                detail.setInterfaceType("下行接口");
                break;
            case "/index/getCarryoverIndex":
                detail.setTaskName("获取部级结转指标" + yyyyMMddHHmmss);
                detail.setInterfaceName("获取部级结转指标");
                detail.setInterfaceType("下行接口");
                break;
            case "/index/readZip":
                detail.setTaskName("上传地块坐标" + yyyyMMddHHmmss);
                detail.setInterfaceName("上传地块坐标");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/saveOrUpdateXm":
                detail.setTaskName("上传项目/批次入库信息" + yyyyMMddHHmmss);
                detail.setInterfaceName("上传项目/批次入库信息");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/checkAndInsert":
                detail.setTaskName("校验行政区划新增、修改接口" + yyyyMMddHHmmss);
                detail.setInterfaceName("校验行政区划新增、修改接口");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/deleteByCodes":
                detail.setTaskName("删除行政区划" + yyyyMMddHHmmss);
                detail.setInterfaceName("删除行政区划");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/syncJzzbbZsh":
                detail.setTaskName("折算后指标上传" + yyyyMMddHHmmss);
                detail.setInterfaceName("折算后指标上传");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/reduceLandZip":
                detail.setTaskName("上传核减地块坐标" + yyyyMMddHHmmss);
                detail.setInterfaceName("上传核减地块坐标");
                detail.setInterfaceType("上行接口");
                break;
            case "/index/zbczmxSubmit":
                detail.setTaskName("获取部级操作明细后指标确认" + yyyyMMddHHmmss);
                detail.setInterfaceName("获取部级操作明细后指标确认");
                detail.setInterfaceType("上行接口");
                break;
            // An unrecognised path throws before requestTime or requestParam are set, so no
            // partial record escapes.
            default:
                throw new IllegalArgumentException("接口路径不存在");
        }
        detail.setRequestTime(now);
        // The request parameter is stored verbatim; response fields and status are left empty for
        // the caller to fill before save.
        detail.setRequestParam(requestParam);
        return detail;
    }

    /**
     * A status already set by the caller is kept unchanged; only a null status is derived from the
     * response text.
     */
    @Override
    public BjjkqqjlSyncDetail save(BjjkqqjlSyncDetail detail) {

     try{
         if (Objects.isNull(detail.getStatus())){
             JSONObject jsonObject = JSON.parseObject(detail.getResponseResult());
             // "0" only when the text parses to an object whose "code" equals 10000; e.g. code
             // 10001, a missing "code" key or a null parse result all give "1".
             detail.setStatus(Objects.nonNull(jsonObject) && jsonObject.containsKey("code") && jsonObject.getInteger("code") == 10000 ? "0" : "1");
         }
     }catch (Exception exception){
         // Any exception in parsing or reading the code, such as non-JSON text or a "code" whose
         // value is null and fails on unboxing, also ends as "1".
         detail.setStatus("1");
     }

        // The repository call sits outside the try, so storage failures reach the caller instead
        // of being turned into a status.
        return bjjkqqjlSyncRepository.save(detail);
    }

    /**
     * filterParam is turned into a query specification and sortParam into a Sort; page is
     * zero-based, as PageRequest.of expects.
     */
    @Override
    public Page<BjjkqqjlSyncDetail> findPages(String filterParam, String sortParam, int page, int size) {
        return bjjkqqjlSyncRepository.findAll(
                (Specification) new QuerySpecification(filterParam),
                PageRequest.of(page, size, QueryParamUtil.parseSortParams(sortParam)));
    }

    @Override
    public void delBjjkqqjlById(String id) {
        // Removes one log record by its UUID string id.
        bjjkqqjlSyncRepository.deleteById(id);
    }
}
