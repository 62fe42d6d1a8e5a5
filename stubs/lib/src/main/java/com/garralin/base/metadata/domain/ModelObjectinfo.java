/*
 * Stand-in for com.garralin.base.metadata.domain.ModelObjectinfo (outside library, not served by any registry).
 * Maps a service name to its table (rows of tb_model_objectinfo).
 */
package com.garralin.base.metadata.domain;

import lombok.Data;

import java.io.Serializable;

@Data
public class ModelObjectinfo implements Serializable {
    private String id;
    private String serviceName;
    private String tableName;
    private String name;
}
