/*
 * Runs BusinessVerifyService.start on a fixed-delay schedule whose initial delay and delay come
 * from the scheduler.outcheckgty properties. Because the schedule is fixed-delay, each wait is
 * counted from the end of the previous run, so runs do not overlap.
 */
package com.garralin.zbph.schedual.scheduler;

import com.garralin.zbph.schedual.service.BusinessVerifyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableAsync
public class FruitScheduler {
    private static final Logger log = LoggerFactory.getLogger(FruitScheduler.class);

    @Autowired
    private BusinessVerifyService businessVerifyService;

    @Scheduled(initialDelayString = "${scheduler.outcheckgty.initialDelay}", fixedDelayString = "${scheduler.outcheckgty.fixedDelay}")
    public void getOutCheckGty(){
        businessVerifyService.start();
    }

}
