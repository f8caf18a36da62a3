/*
 * Installs one shared handler as the process-wide default for uncaught exceptions; it logs each
 * one with the thread name, then passes it to the handler that was installed before it.
 */
package com.quaralia.app.crash;

import android.util.Log;

/**
 * 未捕获异常处理：记录日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init() {
        // The check stops a repeated init from saving this handler as its own predecessor, which
        // would make uncaughtException call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("CrashHandler", "uncaught exception in " + t.getName(), e);
        // When no earlier handler existed, the exception is only logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
