/*
 * One parcel sent to the analysis service, built through the Lombok builder or the constructors.
 */
package com.garralin.zbph.biz.dto.base;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * 发送给分析服务的地块：dk_id 地块标识，wkt 图形，wkid 坐标系，attributes 地块属性
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskBlockDTO {

    /**
     * Typed as Object, so any key type is accepted and serialized as is.
     */
    private Object dk_id;

    private String wkt;

    private String wkid;

    private Map<String, Object> attributes;
}
