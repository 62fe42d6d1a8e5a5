/*
 * Authentication constants: the request header carrying the access token, and map keys for user
 * id, user name and user.
 */
package com.garralin.zbph.api.constant;

public class AuthContext {

    /**
     * 认证秘钥
     */
    public final static String AUTH_HEADER_NAME = "access_token";

    /**
     * map中获取用户ID的KEY
     */
    public final static String AUTH_USER_ID = "_$user_id$_";

    /**
     * map中获取用户名的KEY
     */
    public final static String AUTH_USER_NAME = "_$user_name$_";

    /**
     * map中获取用户的KEY
     */
    public final static String AUTH_USER = "_$user$_";


}
