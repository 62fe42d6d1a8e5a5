/*
 * Stand-in for com.garralin.sso.client.listener.LogoutListener (outside SSO client library, not served by
 * any registry). Holds the one session mapping storage of the program.
 */
package com.garralin.sso.client.listener;

import com.garralin.sso.client.session.SessionMappingStorage;

public class LogoutListener {
    private static final SessionMappingStorage STORAGE = new SessionMappingStorage();

    public static SessionMappingStorage getSessionMappingStorage() {
        return STORAGE;
    }
}
