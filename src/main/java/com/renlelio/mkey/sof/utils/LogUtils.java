package com.renlelio.mkey.sof.utils;

import android.util.Log;

public class LogUtils {

    /**
     * @param tag 日志标签
     * @param msg 日志信息
     * @return Log.i的返回值，异常时为Log.ERROR
     */
    public static int info(String tag, String msg) {
        try {
            return Log.i(tag, msg);
        } catch (Exception e) {
            return Log.ERROR;
        }
    }
}
