/*
 * Runs Runnables either on the main thread or on a newly started named background thread. The
 * static getters return cached instances whose subclasses override buildExecutor. execute builds a
 * fresh executor on every call and hands the task to it. The main variant posts to a Handler on
 * the main Looper. The sub variant starts one HandlerThread per task and quits it once that task
 * finishes.
 */
package com.dorsara.assistlib.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;

public class ThreadHandler {
    private static MainZTHandler mainZTHandler;
    private static SubThreadZTHandler subThreadZTHandler;

    /**
     * 获取主线程处理类的实例
     */
    public static synchronized ThreadHandler getMain() {
        if (mainZTHandler == null) {
            mainZTHandler = new MainZTHandler();
        }
        return mainZTHandler;
    }

    /**
     * 获取子线程处理类的实例
     */
    public static synchronized ThreadHandler getSub(String subThreadName) {
        // Only one sub-thread handler is cached, so asking for a different name replaces it;
        // alternating names create a new instance each time.
        if (subThreadZTHandler == null || !subThreadZTHandler.subThreadName.equals(subThreadName)) {
            subThreadZTHandler = new SubThreadZTHandler(subThreadName);
        }
        return subThreadZTHandler;
    }


    /**
     * 执行任务
     */
    public void execute(Runnable runnable) {
        Executor executor = buildExecutor();
        executor.execute(runnable);
    }

    /**
     * 构建执行器
     */
    public Executor buildExecutor() {
        return null;
    }


    /**
     * 主线程处理类
     */
    static class MainZTHandler extends ThreadHandler {
        @Override
        public Executor buildExecutor() {
            return new MainThreadExecutor();
        }

        static class MainThreadExecutor implements Executor {
            private final Handler mHandler = new Handler(Looper.getMainLooper());//主线程

            @Override
            public void execute(Runnable command) {
                mHandler.post(command);
            }
        }

    }


    /**
     * 自动退出异步任务执行完毕自动退出子线程
     */
    private class AutoExitRunnable implements Runnable {
        private Runnable runnable;
        private HandlerThread subThread;


        public AutoExitRunnable(HandlerThread subThread, Runnable runnable) {
            this.runnable = runnable;
            this.subThread = subThread;
        }

        @Override
        public void run() {
            // quit runs only after the task returns, so each background thread serves exactly this
            // one task and then stops its Looper.
            runnable.run();
            subThread.quit();
        }
    }

    /**
     * 新建子线程处理者
     */
    static class SubThreadZTHandler extends ThreadHandler {
        private String subThreadName;

        public SubThreadZTHandler(String subThreadName) {
            this.subThreadName = subThreadName;
        }

        @Override
        public Executor buildExecutor() {
            // A new thread is created and started for every execute call; it must be started
            // before the executor asks for its Looper.
            HandlerThread subThread = new HandlerThread(subThreadName);
            subThread.start();
            return new SubThreadExecutor(subThread);
        }


        class SubThreadExecutor implements Executor {
            private HandlerThread mSubThread;
            private Handler mHandler;

            public SubThreadExecutor(HandlerThread subThread) {
                mSubThread = subThread;
                // getLooper waits until the started thread has prepared its Looper, so this
                // Handler posts onto that background thread.
                mHandler = new Handler(mSubThread.getLooper());
            }


            @Override
            public void execute(Runnable command) {
                AutoExitRunnable autoExitRunnable = new AutoExitRunnable(mSubThread, command);
                mHandler.post(autoExitRunnable);
            }
        }
    }


}
