/*
 * Composite key for ZbkgltjGs, whose two @Id fields must match these names and types.
 */
package com.garralin.zbph.biz.domain.zbktj;

import java.io.Serializable;

import lombok.Data;

@Data
public class ZbkgltjGsId implements Serializable {
    private String zbxzqmc;
    private String zblx;
}
