/*
 * Data for one main tab: MainTabBar reads the title and icons, MainPagerAdapter serves the
 * fragment.
 */
package com.quaralia.app.bean;

import android.support.v4.app.Fragment;

/**
 * 主界面一个tab页：标题、图标、页面
 */
public class MainPageBean {
    public String title;
    public int selectedImageId;
    public int unselectedImageId;
    public Fragment fragment;
}
