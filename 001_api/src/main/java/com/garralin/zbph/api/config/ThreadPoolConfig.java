/*
 * Defines the primary ThreadPoolTaskExecutor, so it is the one injected wherever an executor of
 * this type is requested without a qualifier; pool sizes, queue capacity and keep-alive come from
 * ConfigConstant.SysConfig.
 */
package com.garralin.zbph.api.config;

import com.garralin.zbph.biz.constant.base.ConfigConstant;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ThreadPoolConfig {
    @Bean
    @Primary
    public ThreadPoolTaskExecutor threadPoolTaskExecutor(){
        // Tasks fill the core threads first, then the queue, then extra threads up to the maximum,
        // and after that AbortPolicy throws RejectedExecutionException; for example, with core 2,
        // queue 10 and max 4, the 15th concurrent task is rejected.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // 核心线程数
        executor.setCorePoolSize(ConfigConstant.SysConfig.ThreadPool_CorePoolSize);
        // 线程池维护线程的最大数量，只有在缓冲队列满了之后才会申请超过核心线程数的线程
        executor.setMaxPoolSize(ConfigConstant.SysConfig.ThreadPool_MaxPoolSize);
        // 缓存队列，用来缓冲执行任务的队列
        executor.setQueueCapacity(ConfigConstant.SysConfig.ThreadPool_QueueCapacity);
        // 允许线程的空闲时间：当超过了核心线程之外的线程在空闲时间到达之后会被销毁
        executor.setKeepAliveSeconds(ConfigConstant.SysConfig.ThreadPool_KeepAliveSeconds);
        // 关闭时等待任务执行完成
        executor.setWaitForTasksToCompleteOnShutdown(true);
        // 线程池名称前缀
        executor.setThreadNamePrefix("taskManage-");
        //拒绝策略
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
        //初始化线程
        executor.initialize();
        return executor;
    }



}
