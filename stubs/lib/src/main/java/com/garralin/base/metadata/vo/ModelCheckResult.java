/*
 * Stand-in for com.garralin.base.metadata.vo.ModelCheckResult (outside library, not served by any registry).
 * Result of checking a row against its field metadata.
 */
package com.garralin.base.metadata.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ModelCheckResult {
    private boolean valid = true;
    private String msg;
}
