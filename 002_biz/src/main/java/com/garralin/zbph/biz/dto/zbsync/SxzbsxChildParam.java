/*
 * Data holder for one child region entry; unlike JczbkSyncParam, it keeps gxsj as a plain string
 * that fastjson does not parse.
 */
package com.garralin.zbph.biz.dto.zbsync;

import lombok.Data;

@Data
public class SxzbsxChildParam {
    private String xzqdm; //行政区代码
    private String xzqmc; //行政区名称
    private String zbbbrksx;
    private String gxsj; //更新时间
}
