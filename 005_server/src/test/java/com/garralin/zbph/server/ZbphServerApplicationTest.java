/*
 * Smoke test that boots the web program once, then checks that the database migration created the
 * postgis extension. It also checks that a request with no token to an unknown path still gets
 * HTTP 200, with NOLOGIN in the body.
 */
package com.garralin.zbph.server;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ZbphServerApplicationTest {

    @BeforeAll
    static void start() throws Exception {
        WebProgram.start();
    }

    @Test
    void startsMigratesAndAnswers() throws Exception {
        try (Connection c = WebProgram.db();
             ResultSet rs = c.createStatement().executeQuery(
                     "select count(*) from pg_extension where extname = 'postgis'")) {
            // count(*) always yields exactly one row, so next() only moves onto it before the
            // value is read.
            rs.next();
            assertEquals(1, rs.getInt(1), "Flyway db/zbph25 creates the postgis extension");
        }
        // without an access_token header the login interceptor answers with the no-login response
        HttpResponse<String> response = WebProgram.get("/no-such-path");
        // The no-login answer comes with status 200, so the marker is looked for in the body
        // rather than the status code.
        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("NOLOGIN"));
    }
}
