/*
 * Shows two address-search tabs, choose-address and choose-place, each backed by its own fragment,
 * in a ViewPager tied to a PagerSlidingTabStrip.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.TabStripAdapter;
import com.rennevex.ezhuanjiao.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索地址
 */
@ContentView(R.layout.activity_search_address)
public class SearchAddressActivity extends BaseActivity  {

    @ViewInject(R.id.act_searchaddr_tabstrip)
    private PagerSlidingTabStrip tabStrip;
    @ViewInject(R.id.act_searchaddr_vp)
    private ViewPager viewPager;

    private TabStripAdapter adapter;
    private List<String> list;
    private List<Fragment> fragmentList;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText(getString(R.string.search_address));
        initData();
    }

    private void initData() {
        getTabScripData();
        adapter = new TabStripAdapter(getSupportFragmentManager(), list, fragmentList);
        viewPager.setAdapter(adapter);
        // The strip is attached only after the pager has its adapter, and is then styled with a
        // white background, separate selected and normal text colours, text size 16 and indicator
        // padding 50.
        tabStrip.setViewPager(viewPager);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.color_main_text));
        tabStrip.setTextColor(getResources().getColor(R.color.color_main_txt_gray));
        tabStrip.setTextSize(16);
        tabStrip.setIndicatorPadding(50);
    }

    /**
     * Empty override, so the title bar's right side does nothing on this screen.
     */
    @Override
    protected void titleRightClick() {
    }

    /**
     * Fills the tab titles and the fragments as parallel lists, where the title at index i labels
     * the fragment at index i. This must run before initData builds the adapter from both lists.
     */
    private void getTabScripData() {
        list = new ArrayList<String>();
        list.add("选择地址");
        list.add("选择场所");

        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new ChooseAddrFragment());
        fragmentList.add(new ChoosePlaceFragment());
    }

}
