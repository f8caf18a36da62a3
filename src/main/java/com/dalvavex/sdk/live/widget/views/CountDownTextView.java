/*
 * Text view that counts down whole seconds. start cancels any running count, then schedules a
 * TimerTask on a background Timer thread. Each firing decrements remainingSeconds and hands the
 * new value to a main-thread Handler, which sets the text. start, stop and the task's body all
 * lock the view, so they never interleave.
 */
package com.dalvavex.sdk.live.widget.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class CountDownTextView extends AppCompatTextView {

    private long remainingSeconds;
    private Timer timer = null;
    private TimerTask timerTask = null;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Example: start(3) shows 2 at once, then 1 and 0 one and two seconds later, and stops on the
     * fourth firing. start(0) stops on the first firing without changing the text.
     */
    public synchronized void start(long second) {
        stop();
        this.remainingSeconds = second;

        if (timer == null) timer = new Timer();

        if (timerTask == null)
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer thread; once the count reaches zero the timer stops
                    // itself. A task that start or stop has replaced meanwhile does nothing.
                    synchronized (CountDownTextView.this) {
                        if (CountDownTextView.this.timerTask != this) return;
                        if (CountDownTextView.this.remainingSeconds > 0) CountDownTextView.this.tick();
                        else CountDownTextView.this.stop();
                    }
                }
            };

        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Both objects are cancelled and dropped, so the next start builds a fresh Timer. A cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    public synchronized void stop() {
        try {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Views may only be changed on the main thread, so the Timer thread passes each value here
     * instead of calling setText itself.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setText((String) msg.obj);
        }
    };

    private void tick() {
        this.remainingSeconds--;

        Message msg = Message.obtain();
        // handleMessage casts obj to String, so the value must be sent as a String.
        msg.obj = remainingSeconds + "";
        handler.sendMessage(msg);
    }
}
