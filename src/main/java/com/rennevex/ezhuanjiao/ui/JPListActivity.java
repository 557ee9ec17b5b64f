/*
 * Shows a paged, pull-to-refresh list of featured parties fetched from the server, and opens a
 * detail screen when one is tapped. initView registers with EventBus and sets up the list, adapter
 * and recycler before requesting page 1. Pull-to-refresh and load-more both send the same request;
 * its callback replaces or extends the shared list depending on the page. A main-thread event adds
 * the current user to a matching party's participants, so a join shows up without refetching.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.HomeRecyclerAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.JPListResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.JPModel;
import com.rennevex.ezhuanjiao.models.PartyPeople;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_jplist)
public class JPListActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener {
    @ViewInject(R.id.act_jplist_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    private HomeRecyclerAdapter adapter;
    private List<JPModel> list;
    /**
     * Page counter shared by onRefresh and onLoadMore; pages are 1-based.
     */
    private int pageIndex = 1;
    /**
     * Sent with every request as the number of items per page.
     */
    private int pageSize = 10;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("精品活动");
        // Registered before any event can target the list; onDestroy unregisters it so the bus
        // stops calling into this activity after it is gone.
        EventBus.getDefault().register(JPListActivity.this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(JPListActivity.this);
    }

    private void initData() {
        // The list must exist before the adapter and the first request, since the callback and
        // onEvent both write into it.
        list = new ArrayList<>();
        adapter = new HomeRecyclerAdapter(JPListActivity.this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setFooterViewText("正在加载中...");
        // Shows the loading indicator for the first page; both callbacks call
        // setPullLoadMoreCompleted to end it.
        recyclerView.setRefreshing(true);
        recyclerView.setOnPullLoadMoreListener(JPListActivity.this);
        adapter.setOnItemClickListener(JPListActivity.this);
        getJPListData(1);
    }

    /**
     * The parameter shadows the field, and the callback reads the value captured here, so a later
     * change to the field does not change how this response is merged.
     */
    private void getJPListData(final int pageIndex) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        map.put("pageIndex", "" + pageIndex);
        map.put("pageSize", "" + pageSize);

        HttpUtils.Get("https://server.example:443/jyyServer/partyController/getAllGreatParty", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  jp list   " + result);
                JPListResponse response = JsonUtils.fromJson(result, JPListResponse.class);
                // Only code "0" changes the list; on any other code the list stays as it was, but
                // the adapter is still notified and loading still ends.
                if ("0".equals(response.code)) {
                    // Page 1 replaces the contents: after pages 1 to 3 (30 items) a refresh leaves
                    // the 10 newly returned items. Later pages append.
                    if (pageIndex == 1) {
                        list.clear();
                        list.addAll(response.result);
                    } else if (pageIndex > 1) {
                        list.addAll(response.result);
                    }
                }
                adapter.notifyDataSetChanged();
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  greatparty  error   " + ex.getMessage());
                // Only ends the loading indicator; the list is left as it was.
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getJPListData(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // After a refresh sets the counter to 1, the first load-more requests page 2, the next
        // page 3.
        pageIndex++;
        getJPListData(pageIndex);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intentJP = new Intent(JPListActivity.this, JPDetailActivity.class);
        // The position indexes straight into the list, whose order matches the rows shown.
        intentJP.putExtra("jpModel", list.get(position));
        open(intentJP);
    }

    /**
     * Runs on the main thread, so the list and adapter are only touched from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent stringEvent) {
        switch (stringEvent.msgType) {

            // msg holds a party id: add the current user to that party's participants
            case EventBusMsgType.JOIN_JP_BACK:
                for (int i = 0; i < list.size(); i++) {
                    // The message is cast to int and compared with each partyId; only the first
                    // matching party gets the new participant.
                    if (list.get(i).partyId == (int) stringEvent.msg) {
                        PartyPeople partyPeopleNew = new PartyPeople();
                        partyPeopleNew.userId = JYYApplication.myself.id;
                        partyPeopleNew.userName = JYYApplication.myself.nickname;
                        partyPeopleNew.userHeadImgUrl = JYYApplication.myself.headImgUrl;
                        list.get(i).partyPeople.add(partyPeopleNew);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;

            default:
                break;
        }
    }
}
