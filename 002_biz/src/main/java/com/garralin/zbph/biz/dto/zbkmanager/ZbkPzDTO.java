/*
 * Tree node used both for region nodes and for the setting entries listed under them.
 */
package com.garralin.zbph.biz.dto.zbkmanager;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 指标库配置树节点：行政区节点的 children 为下级行政区，values 为本行政区的配置项；
 * 修改时传配置项 id、新值 value 和修改原因 updateReason。
 */
@Data
public class ZbkPzDTO {
    private String id;
    private String pid;
    private String xzqdm;
    private String xzqmc;
    private String year;
    private String type;
    private Double value;
    private String updateReason;
    /**
     * Both lists start empty so leaves serialize as [] and callers can add children without null
     * checks.
     */
    private List<ZbkPzDTO> values = new ArrayList<>();
    private List<ZbkPzDTO> children = new ArrayList<>();
}
