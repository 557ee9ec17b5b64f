/*
 * Lets the user pick a place name for a post. searchAddr fetches one page at a time: places near
 * the stored coordinates while keyword is empty, or a keyword search once the user submits text.
 * Pull-to-refresh and the search box restart at page 1, and load-more advances currentPage.
 * Results build up in the list shared with the adapter. A tap posts the chosen name through
 * EventBus to the publish screen and closes this one.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.ChooseAddrAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.PlaceResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.KeyBoardUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 秀一秀选择所在位置：附近地点或关键字搜索，选中后把地址传给发表页
 */
@ContentView(R.layout.activity_choose_addr)
public class ChooseAddrActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener, TextView.OnEditorActionListener {

    @ViewInject(R.id.act_chooseaddr_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    @ViewInject(R.id.act_chooseaddr_edit_search)
    private EditText editSearch;

    private ChooseAddrAdapter adapter;
    private List<PlaceResponse.PoisBean> list;
    /**
     * Page last requested; it starts at 1 and is reset to 1 by refresh and by a new search.
     */
    private int currentPage = 1;
    /**
     * Sent as the offset parameter with each page request.
     */
    private int pageCount = 10;
    private int radius = 10000;
    /**
     * Empty means nearby search; it is set from the search box on submit.
     */
    private String keyword = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("所在位置");
        list = new ArrayList<>();
        adapter = new ChooseAddrAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setFooterViewBackgroundColor(R.color.color_load_more_bg);
        // Shows the refresh spinner for the first request; setPullLoadMoreCompleted in the
        // callbacks hides it.
        recyclerView.setRefreshing(true);
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        editSearch.setOnEditorActionListener(this);
        searchAddr(currentPage);
    }

    /**
     * 没有关键字时搜索附近，有关键字时按关键字搜索
     */
    private void searchAddr(final int page) {
        Map<String, String> map = new HashMap<>();
        String url;
        if ("".equals(keyword)) {
            // Longitude comes first in the location value, as in 116.4,39.9.
            map.put("location", JYYApplication.longitude + "," + JYYApplication.latitude);
            map.put("types", "");
            url = "http://restapi.amap.com/v3/place/around";
        } else {
            map.put("keywords", keyword);
            url = "http://restapi.amap.com/v3/place/text";
        }
        // Radius, output format, key and paging are sent with both kinds of search.
        map.put("radius", "" + radius);
        map.put("output", "json");
        map.put("key", "YOUR_AMAP_KEY");
        map.put("offset", "" + pageCount);
        map.put("page", "" + page);
        HttpUtils.Get(url, map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo chooseaddr    " + result);
                PlaceResponse placeResponse = JsonUtils.fromJson(result, PlaceResponse.class);
                // Page 1 replaces the list and later pages append, so a refresh or a new keyword
                // never mixes in old results.
                if (page == 1) {
                    list.clear();
                }
                // An empty page only switches the footer text to say there is no more; the list
                // keeps what it had.
                if (placeResponse.pois != null && placeResponse.pois.size() > 0) {
                    recyclerView.setFooterViewText("正在加载中...");
                    list.addAll(placeResponse.pois);
                } else {
                    recyclerView.setFooterViewText("没有更多数据了");
                }
                adapter.notifyDataSetChanged();
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo chooseaddr   error   " + ex.getMessage());
                // Ends the refresh or load-more state even when the request fails.
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    @Override
    public void onRefresh() {
        currentPage = 1;
        searchAddr(currentPage);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment makes the request ask for the page after the last one, for example 2 after
        // 1.
        searchAddr(++currentPage);
    }

    @Override
    public void onItemClick(View view, int pos) {
        // Only the place name is sent, tagged with a message type so the publish screen can tell
        // it apart from other string events.
        EventBus.getDefault().post(new StringEvent(list.get(pos).name, EventBusMsgType.FROM_CHOOSEADDR_TO_PUBLISH));
        close();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action triggers this, not only search; the keyword is trimmed and the search
        // restarts at page 1.
        KeyBoardUtils.closeKeybord(editSearch, this);
        keyword = editSearch.getText().toString().trim();
        currentPage = 1;
        recyclerView.setRefreshing(true);
        searchAddr(currentPage);
        // Returning true consumes the action, so the default editor handling does not run.
        return true;
    }
}
