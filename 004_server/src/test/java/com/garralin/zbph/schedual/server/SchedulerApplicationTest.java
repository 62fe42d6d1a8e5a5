package com.garralin.zbph.schedual.server;

import com.garralin.zbph.biz.constant.base.ConfigConstant;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SchedulerApplicationTest {

    @Test
    void startsAndAnswers() throws Exception {
        SchedulerProgram.start();
        assertEquals(404, SchedulerProgram.get(SchedulerProgram.BASE + "/no-such-path").statusCode());
        // its stored files are read at project.share.endpoint: where the web program (here on its test port) serves them
        File probe = new File(SchedulerProgram.DATA, "upload/share-probe.txt");
        probe.getParentFile().mkdirs();
        Files.writeString(probe.toPath(), "probe");
        String endpoint = ConfigConstant.FileConfig.Share_Endpoint.replace(":8080", ":" + SchedulerProgram.WEB_PORT);
        assertEquals("probe", SchedulerProgram.get(endpoint + "/share-probe.txt").body());
    }
}
