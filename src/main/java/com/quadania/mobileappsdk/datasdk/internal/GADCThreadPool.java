package com.quadania.mobileappsdk.datasdk.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The uploads' threads: a shared pool, and numbered single-thread pools that keep their order. */
public class GADCThreadPool {
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<Integer, ExecutorService> cpuPools = new ConcurrentHashMap<>();

    public static Executor getCpuPool(int id) {
        return cpuPools.computeIfAbsent(id, i -> Executors.newSingleThreadExecutor());
    }
}
