/*
 * Stand-in for com.garralin.base.dto.EasyUIResponse (outside library, not served by any registry):
 * a BaseResponse that carries one page of rows and the total count.
 */
package com.garralin.base.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class EasyUIResponse extends BaseResponse {

    private long total;
    private List<?> rows;

    public static EasyUIResponse buildSuccessResponse() {
        return new EasyUIResponse();
    }
}
