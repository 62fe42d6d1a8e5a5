/*
 * Stand-in for com.garralin.base.dto.BaseResponse (outside library, not served by any registry).
 * Only the members the project calls: a status flag and a message, HTTP 200 in every case.
 */
package com.garralin.base.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class BaseResponse implements Serializable {

    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String NOLOGIN = "NOLOGIN";

    private String status = SUCCESS;
    private String message;

    public void markFailure() {
        this.status = FAILURE;
    }

    public void markNoLogin() {
        this.status = NOLOGIN;
    }

    public static BaseResponse buildSuccessResponse() {
        return new BaseResponse();
    }

    public static BaseResponse buildSuccessResponse(String message) {
        BaseResponse response = new BaseResponse();
        response.setMessage(message);
        return response;
    }

    public static BaseResponse buildFailuaResponse(String message) {
        BaseResponse response = new BaseResponse();
        response.markFailure();
        response.setMessage(message);
        return response;
    }

    public static BaseResponse buildFailuaResponse(Exception e) {
        return buildFailuaResponse(e.getMessage());
    }
}
