/*
 * Stand-in for com.garralin.base.support.QueryParamRes (outside library, not served by any registry).
 * A parsed filter: the SQL condition (without a leading "and") and its bound values.
 */
package com.garralin.base.support;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class QueryParamRes {
    private String where = "";
    private Object[] values = new Object[0];
}
