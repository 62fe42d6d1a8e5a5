/*
 * Stand-in for com.garralin.base.metadata.domain.ModelRelateInfo (outside library, not served by any registry).
 * A related table of a main table: its rows carry the main row's id in relFieldName and travel under
 * mapName (rows of tb_model_relate_info).
 */
package com.garralin.base.metadata.domain;

import lombok.Data;

import java.io.Serializable;

@Data
public class ModelRelateInfo implements Serializable {
    private String id;
    private String mainTableName;
    private String relTableName;
    private String relFieldName;
    private String mapName;
}
