/*
 * Takes non-blocking Redisson locks named "RLOCK_" plus an id and records them in a per-thread
 * list. The first lock request of a cycle publishes one ZbLockEvent, so the transactional
 * listeners force-release every recorded lock after commit or rollback. The end of each servlet
 * request also releases them. This covers locks taken outside a transaction, where Spring drops
 * transactional events. Every release empties the list and clears the published flag, so the
 * pooled thread starts clean for the next request.
 */
package com.garralin.zbph.biz.supoort;

import cn.hutool.core.net.NetUtil;

import com.garralin.zbph.biz.constant.base.EnumLockType;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.web.context.support.ServletRequestHandledEvent;

@Service
public class LockUtil implements ApplicationListener<ServletRequestHandledEvent> {
    private static final Logger log = LoggerFactory.getLogger(LockUtil.class);

    /**
     * Locks held by the current thread; the list is reset to empty after each release, never
     * removed.
     */
    private ThreadLocal<List<RLock>> threadLocks = new ThreadLocal<>();

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private ApplicationEventPublisher eventPublisher;

    /**
     * Per-thread flag so only one ZbLockEvent is published between two releases.
     */
    private ThreadLocal<Boolean> isLockEventPublish = new ThreadLocal<>();


    public boolean getLock(String lockId, EnumLockType lockType) {
        // If toValue() returns "T" and the id is "42", the key becomes "T_42" and the Redis lock
        // "RLOCK_T_42".
        lockId = lockType.toValue() + "_" + lockId;
        return getLock(lockId);
    }

    public boolean getLock(String lockId) {
        if (threadLocks.get() == null) {
            threadLocks.set(new ArrayList<>());
        }

        if (isLockEventPublish.get() == null) {
            isLockEventPublish.set(false);
        }

        //同一次请求不重复加锁
        if (threadLocks.get().stream().filter(f -> f.getName().equals("RLOCK_" + lockId)).count() > 0) {
            return true;
        }

        //注册申请锁的事件
        if (!isLockEventPublish.get()) {
            isLockEventPublish.set(true);
            // The event's source is the ThreadLocal itself; the listeners ignore it and read the
            // calling thread's list.
            eventPublisher.publishEvent(new ZbLockEvent(threadLocks));
        }

        RLock rLock = redissonClient.getLock("RLOCK_" + lockId);
        // tryLock() returns at once instead of waiting. On failure the method throws, so callers
        // only ever receive true.
        if (rLock.tryLock()) {
            threadLocks.get().add(rLock);
            return true;
        }
        log.error("获取锁失败，请稍后重试：" + "RLOCK_" + lockId);
        throw new RuntimeException("正在处理中，请勿重复提交！");
    }


    private static String getMacAddress() {
        try {
            return NetUtil.getMacAddress(InetAddress.getLocalHost());
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * forceUnlock releases each lock whatever its hold count. It may run twice per request, after
     * commit and after request handling, and the second run finds an empty list.
     */
    private void forceUnlock() {
        long start = System.currentTimeMillis();
        try {
            // A thread that never called getLock has no list; the finally block still installs an
            // empty list and a false flag.
            if (this.threadLocks.get() == null) {
                return;
            }
            for (RLock lock : this.threadLocks.get()) {
                lock.forceUnlock();
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            //清空，以便线程复原使用
            this.threadLocks.set(new ArrayList<>());
            isLockEventPublish.set(false);

            System.out.println("移除锁耗时：" + (System.currentTimeMillis() - start));
        }
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_COMMIT, classes = ZbLockEvent.class)
    public void onZbLockCommitEvent(ZbLockEvent event) {
        this.forceUnlock();
    }

    @TransactionalEventListener(phase = TransactionPhase.AFTER_ROLLBACK, classes = ZbLockEvent.class)
    public void onZbLockRollbackEvent(ZbLockEvent event) {
        this.forceUnlock();
    }

    @Override
    public void onApplicationEvent(ServletRequestHandledEvent servletRequestHandledEvent) {
        this.forceUnlock();
    }


    /**
     * Marker event used only to trigger the commit and rollback listeners; its payload is unused.
     */
    public static class ZbLockEvent extends ApplicationEvent {

        public ZbLockEvent(Object source) {
            super(source);
        }

    }

}
