/*
 * Serves Fragments from a caller-supplied list to a ViewPager by position. FragmentPagerAdapter
 * keeps the fragments it creates in the FragmentManager, so getItem is consulted only when a
 * page's fragment does not exist there yet.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页底部四个页签的Fragment适配器
 */
public class MainTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> list;

    public MainTabAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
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
}
