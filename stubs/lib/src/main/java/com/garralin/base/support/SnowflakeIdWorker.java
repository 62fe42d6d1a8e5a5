/*
 * Stand-in for com.garralin.base.support.SnowflakeIdWorker (outside library, not served by any registry).
 * Twitter-snowflake style ids: 41 bits of milliseconds since 2020-01-01, 10 bits of worker, 12 bits of sequence.
 */
package com.garralin.base.support;

public class SnowflakeIdWorker {

    private static final long EPOCH = 1577836800000L;
    private static final long SEQUENCE_MASK = (1L << 12) - 1;

    private final long workerId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    public SnowflakeIdWorker() {
        this(0L);
    }

    public SnowflakeIdWorker(long workerId) {
        this.workerId = workerId & 0x3FF;
    }

    public synchronized long nextId() {
        long timestamp = System.currentTimeMillis();
        if (timestamp < lastTimestamp) {
            timestamp = lastTimestamp;
        }
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << 22) | (workerId << 12) | sequence;
    }
}
