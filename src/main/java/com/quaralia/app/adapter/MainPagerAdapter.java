/*
 * Backs the main ViewPager with the fragments held in MainPageBean entries, one page per bean in
 * list order, and maps a fragment back to its page index.
 */
package com.quaralia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaralia.app.bean.MainPageBean;

import java.util.List;

/**
 * 主界面tab页适配器，页面以 "android:switcher:" 标签保存在FragmentManager中
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private List<MainPageBean> pageBeans;

    public MainPagerAdapter(FragmentManager fm, List<MainPageBean> pageBeans) {
        super(fm);
        this.pageBeans = pageBeans;
    }

    @Override
    public Fragment getItem(int position) {
        return pageBeans.get(position).fragment;
    }

    @Override
    public int getCount() {
        return pageBeans.size();
    }

    /**
     * 页面所在位置，找不到时为 -1
     */
    public int getFragmentIndex(Fragment fragment) {
        // Compares by reference, so only the exact fragment instance held in a bean matches; if
        // one instance sits in two beans, the first index is returned.
        for (int i = 0; i < pageBeans.size(); i++) {
            if (pageBeans.get(i).fragment == fragment) {
                return i;
            }
        }
        return -1;
    }
}
