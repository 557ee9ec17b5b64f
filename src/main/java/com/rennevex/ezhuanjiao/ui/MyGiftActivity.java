/*
 * Shows the user's gifts in a four-column grid with pull-to-refresh. initView sets the title and
 * calls initData, which wires the adapter and listeners, turns on the refresh indicator, disables
 * push-up loading and starts the fetch. Every fetch replaces the whole list, since there is no
 * paging.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MyGiftAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.GiftResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.GiftModel;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的礼物
 */
@ContentView(R.layout.activity_my_gift)
public class MyGiftActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener {

    @ViewInject(R.id.act_mygift_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    private MyGiftAdapter adapter;
    private List<GiftModel> list;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("我的礼物");
        initData();
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new MyGiftAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // Four items per row.
        recyclerView.setGridLayout(4);
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        // The spinner shows during the first load; both callbacks call setPullLoadMoreCompleted to
        // stop it.
        recyclerView.setRefreshing(true);
        // Push-to-load-more is off, which is why onLoadMore does nothing.
        recyclerView.setPushRefreshEnable(false);

        getMyGiftData();
    }

    private void getMyGiftData() {
        HttpUtils.Get("https://www.server.example:443/jyyServer/giftController/getGiftByUserId", JYYApplication.getMap(),
                new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo gift  " + result);
                GiftResponse response = JsonUtils.fromJson(result, GiftResponse.class);
                // A code other than "0" keeps the old list, but the indicator is still stopped
                // below.
                if ("0".equals(response.code)) {
                    list.clear();
                    list.addAll(response.result);
                    adapter.notifyDataSetChanged();
                }
                // Placed outside the if so the refresh indicator stops whatever code the server
                // returns.
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo gift error  " + ex.getMessage());
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-down refreshes by fetching the whole list again.
        getMyGiftData();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
