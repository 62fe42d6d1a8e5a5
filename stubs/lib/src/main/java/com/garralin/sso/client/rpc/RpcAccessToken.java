/*
 * Stand-in for com.garralin.sso.client.rpc.RpcAccessToken (outside SSO client library, not served by any registry).
 * An access token issued by the SSO server: token, refresh token, lifetime in seconds and its user.
 */
package com.garralin.sso.client.rpc;

import lombok.Data;

import java.io.Serializable;

@Data
public class RpcAccessToken implements Serializable {
    private String accessToken;
    private String refreshToken;
    private Integer expiresIn;
    private SsoUser user;
}
