/*
 * Stand-in for com.garralin.sso.client.rpc.Result (outside SSO client library, not served by any registry).
 * The SSO server's answer: code 1 is success, with data; any other code carries a message.
 */
package com.garralin.sso.client.rpc;

import lombok.Data;

import java.io.Serializable;

@Data
public class Result<T> implements Serializable {
    public static final int SUCCESS = 1;

    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public static <T> Result<T> error(String message) {
        Result<T> result = new Result<>();
        result.setCode(0);
        result.setMessage(message);
        return result;
    }
}
