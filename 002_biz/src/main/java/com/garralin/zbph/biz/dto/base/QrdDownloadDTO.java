/*
 * Request for downloading confirmation sheets: target projects or a filter, sheet type, zip and
 * regenerate flags, and the requesting user.
 */
package com.garralin.zbph.biz.dto.base;

import com.garralin.zbph.sys.domain.SysUser;

import lombok.Data;

/**
 * 确认单下载参数
 */
@Data
public class QrdDownloadDTO {

    //项目id，多个以逗号分隔
    private String xmid;

    //未指定项目时按此条件查询项目
    private String filterParam;

    //确认单类型
    private String qrdType;

    //是否打包下载
    private Boolean isZip;

    //是否删除已生成的确认单重新生成
    private Boolean isDelOld;

    private SysUser user;
}
