package com.quadania.mobileappsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Work off the main thread, its result back on it. */
public class ThreadUtils {
    private static final ExecutorService CPU = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void executeByCpu(final SimpleTask<T> task) {
        CPU.execute(() -> {
            try {
                final T result = task.doInBackground();
                if (!task.cancelled) MAIN.post(() -> task.onSuccess(result));
            } catch (Throwable e) {
                MAIN.post(() -> task.onFail(e));
            }
        });
    }

    public abstract static class SimpleTask<T> {
        private volatile boolean cancelled;

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public void onFail(Throwable e) {
        }

        public void cancel() {
            cancelled = true;
        }
    }
}
