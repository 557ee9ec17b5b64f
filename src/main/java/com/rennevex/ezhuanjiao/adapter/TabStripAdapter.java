/*
 * Pairs a list of Fragments with a parallel list of page titles for a ViewPager tab strip. The
 * page count comes from the fragment list, so titles needs at least as many entries for
 * getPageTitle to find each one.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * PagerSlidingTabStrip的页签适配器，titles为各页的标题
 */
public class TabStripAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<Fragment> list;

    public TabStripAdapter(FragmentManager fm, List<String> titles, List<Fragment> list) {
        super(fm);
        this.titles = titles;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
