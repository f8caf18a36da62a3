/*
 * Immutable entry of the sign-type menu: an icon resource id, a title and an optional Activity
 * class, all set in the constructor; TypeMenuAdapter reads the icon and title.
 */
package com.quaralia.epointhandwrite.bean;

import android.app.Activity;

/**
 * 签批菜单的一项：图标、标题、点击后打开的页面（没有页面时为 null）
 */
public class SignTypeMenuBean {
    private int icon;
    private String title;
    private Class<? extends Activity> activity;

    public SignTypeMenuBean(int icon, String title, Class<? extends Activity> activity) {
        this.icon = icon;
        this.title = title;
        this.activity = activity;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Class<? extends Activity> getActivity() {
        return activity;
    }
}
