package com.quaralia.core.receiver;

import android.content.BroadcastReceiver;

/**
 * 广播接收器基类
 */
public abstract class FrmBroadcastReceiver extends BroadcastReceiver {
}
