/*
 * Pairs zbxzqdm with zblx as a composite key, with equals and hashCode supplied by @Data.
 */
package com.garralin.zbph.biz.domain.zbktj;

import java.io.Serializable;

import lombok.Data;

@Data
public class ZbkgltjId implements Serializable {
    private String zbxzqdm;
    private String zblx;
}
