package com.garralin.zbph.schedual.server;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SchedulerApplicationTest {

    @Test
    void startsAndAnswers() throws Exception {
        SchedulerProgram.start();
        assertEquals(404, SchedulerProgram.get(SchedulerProgram.BASE + "/no-such-path").statusCode());
    }
}
