/*
 * A contact page preset to type 4 that reuses ContactFragment's loading and display.
 */
package com.quaralia.app.view;

import android.support.v4.app.Fragment;

/**
 * 通讯录：我的设备
 */
public class ChatDeviceFragment extends ContactFragment {

    public static Fragment newInstance() {
        return withType(new ChatDeviceFragment(), 4);
    }
}
