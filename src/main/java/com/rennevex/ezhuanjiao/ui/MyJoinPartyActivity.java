/*
 * Lists the user's parties in two groups taken from one joinParty response: myJoinList fills the
 * main AnimRFRecyclerView, and myNotJoinList fills a nested RecyclerView inside that list's header
 * view. initView calls initData, which sets up the SwipeRefreshLayout and the main adapter and
 * builds the header through initHeadView; initHeadView ends by calling onRefresh for the first
 * fetch. Each fetch replaces both lists, reverses their order, shows each group's label only when
 * that group is non-empty, and stops the spinner. Tapping a row opens PartyDetailActivity with
 * that party, and tapping its head opens HomePageActivity for the party's first person.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MyPartyListAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.MyJoinPartyResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemHeadClickListener;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.cydario.rfview.AnimRFRecyclerView;
import com.cydario.rfview.manager.AnimRFLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我参加的聚会
 */
@ContentView(R.layout.activity_my_join_party)
public class MyJoinPartyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Main list; its rows come from modifyPartyList, and its header holds the other group.
     */
    @ViewInject(R.id.frag_myparty_recycler_modify)
    private AnimRFRecyclerView recyclerModify;
    private MyPartyListAdapter modifyPartyAdapter;
    private List<MyParty> modifyPartyList;

    /**
     * Inflated in initHeadView; holds both group labels and the nested list.
     */
    private View headView;
    /**
     * initHeadView reassigns both label fields to the TextViews found in the header, so after
     * setup they point at the header's views.
     */
    @ViewInject(R.id.frag_myparty_txt_nomodify)
    private TextView txtNomodifyParty;
    @ViewInject(R.id.frag_myparty_txt_modify)
    private TextView txtMofidyParty;
    private RecyclerView recyclerNomodify;
    private MyPartyListAdapter nomodifyPartyAdapter;
    private List<MyParty> nomodifyPartyList;

    @ViewInject(R.id.frag_myparty_refreshlayout)
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("我的聚会");
        initData();
    }

    private void initData() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_orange_light);
        // Sets the spinner's start and end offsets to 0 and 100 pixels, without scaling.
        refreshLayout.setProgressViewOffset(false, 0, 100);
        // Shows the spinner for the first fetch; every path through the callbacks turns it off.
        refreshLayout.setRefreshing(true);
        modifyPartyList = new ArrayList<>();
        modifyPartyAdapter = new MyPartyListAdapter(this, modifyPartyList);
        // Must run before addHeaderView below, because it creates headView; it also starts the
        // first fetch.
        initHeadView();
        recyclerModify.setLayoutManager(new AnimRFLinearLayoutManager(this));
        recyclerModify.setAdapter(modifyPartyAdapter);
        recyclerModify.addHeaderView(headView);
        recyclerModify.setScaleRatio(2f);
        // The library's own refresh is turned off, so only refreshLayout drives refreshing.
        recyclerModify.setRefreshEnable(false);
        modifyPartyAdapter.setOnItemClickListener(new OnItemHeadClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MyJoinPartyActivity.this, PartyDetailActivity.class);
                // The cast requires MyParty to be Serializable; otherwise it throws
                // ClassCastException.
                intent.putExtra("myParty", (Serializable) modifyPartyList.get(position));
                open(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onHeadClick(int position) {
                Intent intent = new Intent(MyJoinPartyActivity.this, HomePageActivity.class);
                // Opens the profile of the party's first person; an empty partyPeople list throws
                // IndexOutOfBoundsException.
                intent.putExtra("userId", modifyPartyList.get(position).partyPeople.get(0).userId);
                open(intent);
            }
        });
    }

    /**
     * 初始化头布局
     */
    private void initHeadView() {
        nomodifyPartyList = new ArrayList<>();
        headView = LayoutInflater.from(this).inflate(R.layout.header_frag_myparty_recycler, null);
        txtNomodifyParty = (TextView) headView.findViewById(R.id.frag_myparty_txt_nomodify);
        txtMofidyParty = (TextView) headView.findViewById(R.id.frag_myparty_txt_modify);
        recyclerNomodify = (RecyclerView) headView.findViewById(R.id.frag_myparty_recycler_nomodify);

        nomodifyPartyAdapter = new MyPartyListAdapter(this, nomodifyPartyList);
        recyclerNomodify.setAdapter(nomodifyPartyAdapter);
        recyclerNomodify.setLayoutManager(new LinearLayoutManager(this));
        nomodifyPartyAdapter.setOnItemClickListener(new OnItemHeadClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MyJoinPartyActivity.this, PartyDetailActivity.class);
                intent.putExtra("myParty", (Serializable) nomodifyPartyList.get(position));
                open(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onHeadClick(int position) {
                Intent intent = new Intent(MyJoinPartyActivity.this, HomePageActivity.class);
                intent.putExtra("userId", nomodifyPartyList.get(position).partyPeople.get(0).userId);
                open(intent);
            }
        });
        // The first fetch starts here, at the end of header setup.
        onRefresh();
    }

    /**
     * 获取我参与的聚会
     */
    private void getMyPartyData() {
        HttpUtils.Get("https://www.server.example:443/jyyServer/partyController/joinParty", JYYApplication.getMap(),
                new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("", "plcgo------>  myfrag   " + result);
                MyJoinPartyResponse response = JsonUtils.fromJson(result, MyJoinPartyResponse.class);
                // On a code other than "0" the error is shown, the spinner stops and both lists
                // keep their previous contents.
                if (!"0".equals(response.code)) {
                    ToastUtils.showShortToast(MyJoinPartyActivity.this, response.errorMsg);
                    refreshLayout.setRefreshing(false);
                    return;
                }
                modifyPartyList.clear();
                modifyPartyList.addAll(response.result.myJoinList);
                // Reversing flips the server's order, for example [p1, p2, p3] is shown as [p3,
                // p2, p1]; the other group below is handled the same way.
                Collections.reverse(modifyPartyList);

                // The group's label is hidden when the group is empty, so an empty section shows
                // no heading.
                if (modifyPartyList.size() > 0) {
                    txtMofidyParty.setVisibility(View.VISIBLE);
                } else {
                    txtMofidyParty.setVisibility(View.GONE);
                }

                nomodifyPartyList.clear();
                nomodifyPartyList.addAll(response.result.myNotJoinList);
                Collections.reverse(nomodifyPartyList);

                if (nomodifyPartyList.size() > 0) {
                    txtNomodifyParty.setVisibility(View.VISIBLE);
                } else {
                    txtNomodifyParty.setVisibility(View.GONE);
                }
                // Both adapters are notified, since both lists were replaced.
                nomodifyPartyAdapter.notifyDataSetChanged();
                modifyPartyAdapter.notifyDataSetChanged();
                Log.e("", "plcgo------>  myfrag   " + modifyPartyList.size() + "   " + nomodifyPartyList.size());
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("", "plcgo------>  myfrag error  " + ex.getMessage());
                // A failed request only stops the spinner; no message is shown and both lists keep
                // their previous contents.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reached both from a SwipeRefreshLayout pull and from the first load in initHeadView.
        getMyPartyData();
    }
}
