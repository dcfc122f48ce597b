/*
 * Feeds a fixed array of fragments and matching titles to a ViewPager, pairing them by index.
 */
package com.sdk.leoapplication.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 登录界面的 Tab 页
 */
public class FunctionAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    private final Fragment[] fragments;

    public FunctionAdapter(Context context, FragmentManager fm, String[] titles, Fragment[] fragments) {
        // With this behaviour, pages beside the current one go no further than STARTED, so only
        // the visible tab gets onResume.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // titles must be at least as long as fragments, because getCount uses fragments.length and
        // getPageTitle indexes titles with the same positions.
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
