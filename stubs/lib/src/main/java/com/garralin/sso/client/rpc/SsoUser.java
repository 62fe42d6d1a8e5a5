/*
 * Stand-in for com.garralin.sso.client.rpc.SsoUser (outside SSO client library, not served by any registry).
 * The signed-in user as the SSO server describes it.
 */
package com.garralin.sso.client.rpc;

import lombok.Data;

import java.io.Serializable;

@Data
public class SsoUser implements Serializable {
    private String id;
    private String userid;
    private String loginName;
    private String userName;
    private String regionCode;
    private String token;
}
