/*
 * Feeds a ViewPager from a list of EpointSignFragment held by reference; getCount is the list
 * size, so the list must change only together with notifyDataSetChanged.
 */
package com.quaralia.epointhandwrite.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quaralia.epointhandwrite.EpointSignFragment;

import java.util.List;

/**
 * 手写板的分页，每页一个 EpointSignFragment
 */
public class SignPagerAdapter extends FragmentPagerAdapter {
    private List<EpointSignFragment> list;

    public SignPagerAdapter(FragmentManager fm, List<EpointSignFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
