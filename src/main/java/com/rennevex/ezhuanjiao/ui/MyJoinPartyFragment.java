/*
 * Shows the signed-in user's parties in two lists that share one scrolling view. The main animated
 * recycler holds the first list. A header view added to it carries a heading for each list and a
 * plain nested recycler for the second list. onViewCreated wires up both lists and their adapters
 * once, and every onResume or swipe-down calls getMyPartyData, which refills both lists in place
 * from one server reply. Item clicks open a party's details and head clicks open the first
 * participant's home page, with the two adapters using matching handlers over their own list.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * 我参与的活动页面
 */
@ContentView(R.layout.fragment_my_join_party)
public class MyJoinPartyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Injected from the fragment layout by xUtils; it shows the first list, with headView placed
     * above its items.
     */
    @ViewInject(R.id.frag_myparty_recycler_modify)
    private AnimRFRecyclerView recyclerModify;//可修改的活动
    private List<MyParty> modifyPartyList;
    private MyPartyListAdapter modifyPartyAdapter;

    /**
     * Both heading fields are reassigned in initHeadView to the views inside the header layout, so
     * after initData they point at the header's TextViews, which getMyPartyData shows or hides.
     */
    @ViewInject(R.id.frag_myparty_txt_modify)
    private TextView txtMofidyParty;
    @ViewInject(R.id.frag_myparty_txt_nomodify)
    private TextView txtNomodifyParty;
    private List<MyParty> nomodifyPartyList;
    private MyPartyListAdapter nomodifyPartyAdapter;

    @ViewInject(R.id.frag_myparty_refreshlayout)
    private SwipeRefreshLayout refreshLayout;

    /**
     * The nested list lives inside the header, so it is looked up in initHeadView rather than
     * injected.
     */
    private RecyclerView recyclerNomodify;
    private View headView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The setup must come before the first fetch: onResume follows onViewCreated, and
        // getMyPartyData writes into the lists, adapters and headings created here.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getMyPartyData();
    }

    private void initData() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        modifyPartyList = new ArrayList<>();
        modifyPartyAdapter = new MyPartyListAdapter(getActivity(), modifyPartyList);
        // Builds headView and the second list, so it has to come before addHeaderView below, which
        // would otherwise receive a null view.
        initHeadView();

        recyclerModify.setLayoutManager(new AnimRFLinearLayoutManager(getActivity()));
        recyclerModify.setAdapter(modifyPartyAdapter);
        recyclerModify.addHeaderView(headView);
        recyclerModify.setScaleRatio(2);
        // Refresh on the animated recycler is turned off, leaving the SwipeRefreshLayout's gesture
        // as the one that reloads.
        recyclerModify.setRefreshEnable(false);
        modifyPartyAdapter.setOnItemClickListener(new OnItemHeadClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), PartyDetailActivity.class);
                // position indexes modifyPartyList directly, and the cast means MyParty must
                // implement Serializable for the extra to be stored.
                intent.putExtra("myParty",(Serializable)modifyPartyList.get(position));
                open(intent);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }

            @Override
            public void onHeadClick(int position) {
                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                // Takes the first entry of partyPeople, so each party is expected to list at least
                // one participant; an empty list would throw IndexOutOfBoundsException here.
                intent.putExtra("userId",modifyPartyList.get(position).partyPeople.get(0).userId);
                open(intent);
            }
        });
    }

    private void initHeadView() {
        // Created here rather than in initData because the adapter below is built on it;
        // getMyPartyData later clears and refills this same object.
        nomodifyPartyList = new ArrayList<>();
        // Inflated with a null parent, so the header is built on its own before being handed to
        // the main recycler.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_frag_myparty_recycler, null);
        txtNomodifyParty = (TextView) headView.findViewById(R.id.frag_myparty_txt_nomodify);
        txtMofidyParty = (TextView) headView.findViewById(R.id.frag_myparty_txt_modify);
        recyclerNomodify = (RecyclerView) headView.findViewById(R.id.frag_myparty_recycler_nomodify);
        nomodifyPartyAdapter = new MyPartyListAdapter(getActivity(), nomodifyPartyList);
        recyclerNomodify.setAdapter(nomodifyPartyAdapter);
        recyclerNomodify.setLayoutManager(new LinearLayoutManager(getActivity()));

        nomodifyPartyAdapter.setOnItemClickListener(new OnItemHeadClickListener( ) {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(), PartyDetailActivity.class);
                intent.putExtra("myParty",(Serializable)nomodifyPartyList.get(position));
                open(intent);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }

            @Override
            public void onHeadClick(int position) {
                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                // Same first-participant lookup as the main list's head click, but against
                // nomodifyPartyList.
                intent.putExtra("userId",nomodifyPartyList.get(position).partyPeople.get(0).userId);
                open(intent);
            }
        });
    }

    /**
     * Both adapters hold these same list objects, so the lists are cleared and refilled in place
     * rather than replaced. A reply with an error code leaves them as they are.
     */
    private void getMyPartyData() {
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/partyController/joinParty", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("", "plcgo------>  myfrag   " + result);
                MyJoinPartyResponse response = JsonUtils.fromJson(result, MyJoinPartyResponse.class);
                // Any code other than the string 0 counts as failure: the error text is toasted
                // and the spinner stopped.
                if (!"0".equals(response.code)) {
                    ToastUtils.showShortToast(getActivity(), response.errorMsg);
                    refreshLayout.setRefreshing(false);
                    return;
                }
                modifyPartyList.clear();
                modifyPartyList.addAll(response.result.myJoinList);
                // Reversed after copying, so a reply order of [A, B, C] is shown as [C, B, A].
                Collections.reverse(modifyPartyList);
                // The heading is shown only when the list has entries; an empty myJoinList hides
                // it.
                if(modifyPartyList.size()>0){
                    txtMofidyParty.setVisibility(View.VISIBLE);
                }else{
                    txtMofidyParty.setVisibility(View.GONE);
                }
                nomodifyPartyList.clear();
                nomodifyPartyList.addAll(response.result.myNotJoinList);
                Collections.reverse(nomodifyPartyList);
                if(nomodifyPartyList.size()>0){
                    txtNomodifyParty.setVisibility(View.VISIBLE);
                }else{
                    txtNomodifyParty.setVisibility(View.GONE);
                }
                // Both adapters are notified only after both lists and both headings have been
                // updated.
                nomodifyPartyAdapter.notifyDataSetChanged();
                modifyPartyAdapter.notifyDataSetChanged();
                Log.e("", "plcgo------>  myfrag   " + modifyPartyList.size() + "   " + nomodifyPartyList.size());
                // Stops the swipe spinner on success; the error-code branch and onError do the
                // same, so each reply path clears it.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("", "plcgo------>  myfrag error  " + ex.getMessage());
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Called by the SwipeRefreshLayout on a swipe-down; it reuses the same fetch that onResume
     * runs.
     */
    @Override
    public void onRefresh() {
        getMyPartyData();
    }
}
