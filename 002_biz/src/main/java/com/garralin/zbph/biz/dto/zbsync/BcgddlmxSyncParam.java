/*
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString for these five
 * fields.
 */
package com.garralin.zbph.biz.dto.zbsync;

import lombok.Data;

@Data
public class BcgddlmxSyncParam {
    private String zbxzqdm;
    private String czxzqdm;
    private String qdlmc;
    private String qdldm;
    private Double rkzbgm;
}
