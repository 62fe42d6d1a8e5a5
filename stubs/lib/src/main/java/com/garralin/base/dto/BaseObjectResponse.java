/*
 * Stand-in for com.garralin.base.dto.BaseObjectResponse (outside library, not served by any registry):
 * a BaseResponse that carries one data object.
 */
package com.garralin.base.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class BaseObjectResponse extends BaseResponse {

    private Object data;

    public static BaseObjectResponse buildSuccessResponse(Object data) {
        BaseObjectResponse response = new BaseObjectResponse();
        response.setData(data);
        return response;
    }
}
