/*
 * Stand-in for the jyface engine's log helper (com.jyface.so.Log, part of the jyface liveness engine that
 * cannot be had): hands on to android.util.Log.
 */
package com.jyface.so;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
