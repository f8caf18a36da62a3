/*
 * Shows a one-minute countdown in seconds on a button that stays disabled until the countdown
 * ends. start() creates a java.util.Timer whose task only posts message 1 each second. tickHandler
 * then updates the text and remainingMillis. When time runs out, it re-enables the button, cancels
 * the timer and resets the count to 60 s.
 */
package com.renlelio.mkey.sof.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时操作的按钮
 */
public class CountDownButton extends Button implements View.OnClickListener {

    //默认1分钟
    private long remainingMillis = 60 * 1000;
    private OnClickListener clickListener;
    private String defaultText = "获取短信验证码";
    private String finishedText = "获取短信验证码";
    private String unitSuffix = "秒";
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Created without a Looper, so it handles messages on the Looper of the thread that constructs
     * the button, not on the Timer thread.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CountDownButton.this.setText(remainingMillis / 1000 + unitSuffix);
            //剩余时间减少一秒，小于0时计时结束
            remainingMillis -= 1000;
            // Starting from 60000, the ticks show 60秒 down to 0秒. After the 0秒 tick
            // remainingMillis is -1000, so the count ends about 60 s after start.
            if (remainingMillis < 0) {
                CountDownButton.this.setEnabled(true);
                CountDownButton.this.setText(finishedText);
                //取消定时器
                cancelTimer();
                remainingMillis = 60 * 1000;
            }
        }
    };


    public CountDownButton(Context context) {
        super(context);
        init();
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!TextUtils.isEmpty(getText()))
            defaultText = getText().toString().trim();
        setText(defaultText);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null != clickListener)
            clickListener.onClick(v);
    }

    /**
     * init passes this, which is registered with the view. Any other listener is only stored and
     * called from onClick. Clicking does not start the count, so callers must call start()
     * themselves.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (l instanceof CountDownButton)
            super.setOnClickListener(l);
        else
            clickListener = l;
    }

    /**
     * 开始倒计时
     */
    public void start() {
        //创建定时器
        createTimer();
        setText(remainingMillis / 1000 + unitSuffix);
        setEnabled(false);
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 创建定时器
     */
    private void createTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                tickHandler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Read before cancelTimer, which nulls timer. removeMessages drops ticks already queued,
        // which would otherwise change the text or the count after the reset.
        boolean counting = null != timer;
        cancelTimer();
        //计时中移出窗口时复位，重新显示后可再次点击
        if (counting) {
            tickHandler.removeMessages(1);
            setEnabled(true);
            setText(finishedText);
            remainingMillis = 60 * 1000;
        }
        super.onDetachedFromWindow();
    }

}
