/*
 * Stand-in for com.garralin.sso.client.session.SessionMappingStorage (outside SSO client library, not served
 * by any registry). Remembers which HTTP session belongs to an access token and which token to a user name,
 * so that a sign-out can find them. Kept in memory.
 */
package com.garralin.sso.client.session;

import javax.servlet.http.HttpSession;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionMappingStorage {
    private final Map<String, HttpSession> tokenToSession = new ConcurrentHashMap<>();
    private final Map<String, String> sessionToToken = new ConcurrentHashMap<>();
    private final Map<String, String> userToToken = new ConcurrentHashMap<>();

    public void addSessionById(String accessToken, HttpSession session) {
        tokenToSession.put(accessToken, session);
        sessionToToken.put(session.getId(), accessToken);
    }

    public void removeBySessionById(String sessionId) {
        String token = sessionToToken.remove(sessionId);
        if (token != null) {
            tokenToSession.remove(token);
        }
    }

    public void addTokenByUserName(String accessToken, String userName) {
        userToToken.put(userName, accessToken);
    }

    public void removeTokenByUserName(String userName) {
        userToToken.remove(userName);
    }
}
