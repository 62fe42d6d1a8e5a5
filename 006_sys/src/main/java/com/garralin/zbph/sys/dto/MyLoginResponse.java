/*
 * Response body for login and user-info calls. It extends BaseResponse with token, expiry, user,
 * region and role fields and a numeric error code. addFailure sets the failure state, code and
 * message together in a single call.
 */
package com.garralin.zbph.sys.dto;

import com.garralin.base.dto.BaseResponse;
import com.garralin.zbph.sys.domain.SimpleRole;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Set;

/**
 * 登录及用户信息返回结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MyLoginResponse extends BaseResponse {
    private String token;
    private String expires_in;
    private String userId;
    private String username;
    private String alisname;
    private String rname;
    private String regionCode;
    private String regionName;
    private Set<SimpleRole> roles;
    /**
     * Primitive int, so it reads 0 until addFailure assigns a code.
     */
    private int errorCode;

    /**
     * 标记失败并给出错误码和错误信息
     */
    public void addFailure(int errorCode, String message) {
        // Calls the inherited failure marker before storing the code and message, so all three are
        // set in one call.
        markFailure();
        this.errorCode = errorCode;
        setMessage(message);
    }
}
