/*
 * Stand-in for com.garralin.sso.client.util.SessionUtils (outside SSO client library, not served by any registry).
 * Keeps the SSO access token in the HTTP session.
 */
package com.garralin.sso.client.util;

import com.garralin.sso.client.rpc.RpcAccessToken;

import javax.servlet.http.HttpServletRequest;

public final class SessionUtils {
    public static final String SESSION_ACCESS_TOKEN = "_sessionAccessToken";

    private SessionUtils() {
    }

    public static void setAccessToken(HttpServletRequest request, RpcAccessToken accessToken) {
        request.getSession().setAttribute(SESSION_ACCESS_TOKEN, accessToken);
    }
}
