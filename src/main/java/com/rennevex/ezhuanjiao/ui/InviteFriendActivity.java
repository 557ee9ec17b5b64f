/*
 * Shows two invite tabs, nearby people and my friends, in a ViewPager under a tab strip. It reads
 * the party and a people type from the launching intent and exposes both through public getters.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.TabStripAdapter;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 派对 邀请页面
 */

@ContentView(R.layout.activity_invite_friend)
public class InviteFriendActivity extends BaseActivity {

    @ViewInject(R.id.act_invitefriend_tabstrip)
    private PagerSlidingTabStrip tabStrip;

    @ViewInject(R.id.act_invitefriend_vp)
    private ViewPager viewPager;

    private List<Fragment> fragmentList;
    private List<String> list;
    private TabStripAdapter adapter;
    private MyParty myParty;
    /**
     * Defaults to 2 when the extra is absent; -1 asks for the screen to open on the second tab.
     */
    private int peopleType = 2;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("邀请加入");
        initData();
    }


    /**
     * The titles and fragments must exist before the adapter is built. The tab strip is bound only
     * after the pager has its adapter.
     */
    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            myParty = (MyParty) data.getSerializableExtra("myParty");
            peopleType = data.getIntExtra("peopleType", 2);
        }
        getTabScripData();
        adapter = new TabStripAdapter(getSupportFragmentManager(), list, fragmentList);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.color_main_text));
        tabStrip.setTextSize(16);
        tabStrip.setIndicatorPadding(50);

        // For -1 it selects index 1, the friends tab, then resets the value to 2, so getPeopleType
        // returns 2 after this point.
        if (peopleType == -1) {
            viewPager.setCurrentItem(1);
            peopleType = 2;
        }

    }

    /**
     * Titles and fragments are parallel by index: title i labels fragment i.
     */
    private void getTabScripData() {
        list = new ArrayList<>();
        list.add("附近的人");
        list.add("我的好友");

        fragmentList = new ArrayList<>();
        fragmentList.add(new NearPeopleFragment());
        fragmentList.add(new MyFriendsFragment());
    }

    public MyParty getMyParty() {
        return myParty;
    }

    public int getPeopleType() {
        return peopleType;
    }
}
