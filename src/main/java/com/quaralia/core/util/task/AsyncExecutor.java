/*
 * Runs Callable tasks on a shared background pool and delivers each result or exception to a
 * callback on the main thread. The pool is static and shared by all instances, while each instance
 * posts through its own main-looper Handler.
 */
package com.quaralia.core.util.task;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.core.net.ResponseCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台执行任务，结果在主线程回调
 */
public class AsyncExecutor {
    /**
     * In a cached pool, idle threads are reused and new ones are created without limit, all named
     * AsyncExecutor.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncExecutor");
            // 不阻止进程退出
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bound to the main looper, so callback methods run on the UI thread whichever thread created
     * the instance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param task     在后台线程执行
     * @param callback 可为null；成功回调onResponse，异常回调onFailure(-1, 异常信息, null)
     */
    public <T> void execute(final Callable<T> task, final ResponseCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread; the result is captured as final for the posted
                    // runnable.
                    final T result = task.call();
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result);
                            }
                        });
                    }
                } catch (final Exception e) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only Exception is caught, and its message may be null; the
                                // failure code is -1 and the third argument is null.
                                callback.onFailure(-1, e.getMessage(), null);
                            }
                        });
                    }
                }
            }
        });
    }
}
