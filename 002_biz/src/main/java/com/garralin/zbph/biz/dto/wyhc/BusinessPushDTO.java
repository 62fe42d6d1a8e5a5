package com.garralin.zbph.biz.dto.wyhc;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 外业核查推送参数
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BusinessPushDTO {
    /**
     * 项目ID，多个以逗号分隔
     */
    private String xmid;
    /**
     * 核查类型：jhk（立项）、fhk（验收）
     */
    private String type;
}
