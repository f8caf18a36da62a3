/*
 * Serves a fixed list of contact-page fragments to a ViewPager by index; the list is held by
 * reference, so its size and order at call time decide the page count and which fragment appears.
 */
package com.quaralia.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 通讯录各页
 */
public class ContactPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public ContactPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
