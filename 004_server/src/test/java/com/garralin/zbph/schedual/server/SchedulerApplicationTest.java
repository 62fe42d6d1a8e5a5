package com.garralin.zbph.schedual.server;

import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SchedulerApplicationTest {

    @Test
    void startsAndAnswers() throws Exception {
        SchedulerApplication.main(new String[]{"--server.port=" + Integer.getInteger("zbph.test.schedual.port", 18081),
                "--spring.datasource.url=jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("zbph.test.db", "zbph_test")});
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + Integer.getInteger("zbph.test.schedual.port", 18081) + "/no-such-path")).GET().build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(404, response.statusCode());
    }
}
