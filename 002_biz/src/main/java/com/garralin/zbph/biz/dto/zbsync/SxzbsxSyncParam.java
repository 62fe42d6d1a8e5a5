/*
 * Parent record whose accessors Lombok generates; it pairs a region code, name and zbnd with its
 * list of SxzbsxChildParam entries.
 */
package com.garralin.zbph.biz.dto.zbsync;

import lombok.Data;

import java.util.List;

@Data
public class SxzbsxSyncParam {
    private String xzqdm; //行政区代码
    private String xzqmc; //行政区名称
    private String zbnd;
    private List<SxzbsxChildParam> children;
}
