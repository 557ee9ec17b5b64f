/*
 * Shows a paged, pull-to-refresh list of places from the AMap web place API and lets the user pick
 * one. There are two query modes: a nearby search around the coordinates copied from
 * JYYApplication, and a keyword text search typed into the edit box. The flag field records which
 * mode ran last, so onLoadMore can fetch the next page of that same query. currentPage and list
 * are shared by both modes and by the adapter. Tapping a row posts the chosen POI on EventBus and
 * closes the screen.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.ChooseAddrAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.PlaceResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_choose_addr)
public class ChooseAddrFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener, TextView.OnEditorActionListener {

    @ViewInject(R.id.frag_chooseaddr_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    private ChooseAddrAdapter adapter;

    @ViewInject(R.id.frag_chooseaddr_edit_searchaddr)
    private EditText editSearchAddr;

    /**
     * Copied from JYYApplication once, in initData. A later change to the application-wide
     * coordinates does not reach an existing instance of this fragment.
     */
    private double latitude;
    private double longitude;

    /**
     * One-based page number shared by both query modes. onRefresh and onEditorAction reset it to
     * 1, and onLoadMore advances it before each request.
     */
    private int currentPage = 1;
    /**
     * Sent as the offset parameter with every request, in both getNearAddr and keywordSearch.
     */
    private int pageCount = 10;

    private int radius = 10000;

    /**
     * The same list object is handed to the adapter. The callbacks only append to it, so starting
     * a new query means clearing it first.
     */
    List<PlaceResponse.PoisBean> list;

    /**
     * Holds the last submitted search text so that onLoadMore can request later pages of the same
     * keyword query.
     */
    private String keyword = "";

    //1:附近查询，2关键字查询
    private int flag;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    /**
     * The adapter and the pull listener are set up before the first request, because the response
     * callback appends to list and notifies the adapter.
     */
    private void initData() {
        latitude = JYYApplication.latitude;
        longitude = JYYApplication.longitude;
        Log.e("", "plcgo location  " + latitude + "  " + longitude);
        list = new ArrayList<>();
        adapter = new ChooseAddrAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setFooterViewBackgroundColor(R.color.color_load_more_bg);
        // Shows the refresh indicator for the first load. Each request callback, success or error,
        // hides it again through setPullLoadMoreCompleted.
        recyclerView.setRefreshing(true);
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        // Starts in nearby mode, so a load-more before any keyword search continues the nearby
        // query.
        flag = 1;
        getNearAddr(currentPage, "");
        editSearchAddr.setOnEditorActionListener(this);
    }

    /**
     * 附近
     *
     * @param currentPage
     * @param content
     */
    private void getNearAddr(int currentPage, String content) {
        Map<String, String> map = new HashMap<>();
        // The around endpoint gets longitude first. With latitude 30.27299 and longitude
        // 120.15509, the value sent is "120.15509,30.27299".
        map.put("location", longitude + "," + latitude);
        // An empty content string leaves the type filter empty. initData, onRefresh and onLoadMore
        // pass "".
        map.put("types", content);
        map.put("radius", "" + radius);
        map.put("output", "json");
        map.put("key", "YOUR_AMAP_KEY");
        map.put("offset", "" + pageCount);
        map.put("page", "" + currentPage);
        HttpUtils.Get("http://restapi.amap.com/v3/place/around", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","plcgo nearaddr    " + result);
                Gson gson = new Gson();
                PlaceResponse placeResponse = gson.fromJson(result, new TypeToken<PlaceResponse>() {
                }.getType());
                if(adapter == null){
                    list.clear();
                    Log.e("", "plcgo nearaddr  size  " + placeResponse.pois.size());
                    list.addAll(placeResponse.pois);
                    adapter.notifyDataSetChanged();
                }else if(placeResponse.pois != null){
                    if(placeResponse.pois.size() > 0){
                        recyclerView.setFooterViewText("正在加载中...");
                        list.addAll(placeResponse.pois);
                        adapter.notifyDataSetChanged();
                    }else {
                        // An empty page leaves the list as it is and switches the footer to the
                        // no-more-data message, which signals the end of paging.
                        recyclerView.setFooterViewText("没有更多数据了");
                    }
                }
                Log.e("","plcgo------> nearfrag   "+list.size());
                // Runs after every successful response, whatever the result, so the refresh or
                // load-more indicator always stops.
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","plcgo nearaddr   error   "+ex.getMessage());
                // Stops the indicator on failure too. The list keeps whatever rows it already had.
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    /**
     * 关键字搜索
     *
     * @param currentPage
     * @param content
     */
    private void keywordSearch(int currentPage, String content) {
        Map<String, String> map = new HashMap<>();
        // The text endpoint gets the keyword and no location, so the stored coordinates play no
        // part in this request.
        map.put("keywords", content);
        map.put("radius", "" + radius);
        map.put("output", "json");
        map.put("key", "YOUR_AMAP_KEY");
        map.put("offset", "" + pageCount);
        map.put("page", "" + currentPage);
        HttpUtils.Get("http://restapi.amap.com/v3/place/text", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","plcgo nearaddr    " + result);
                Gson gson = new Gson();
                PlaceResponse placeResponse = gson.fromJson(result, new TypeToken<PlaceResponse>() {
                }.getType());
                // Handles results exactly as getNearAddr does: non-empty pages are appended, and
                // an empty page sets the no-more-data footer.
                if(adapter == null){
                    list.clear();
                    Log.e("", "plcgo nearaddr  size  " + placeResponse.pois.size());
                    list.addAll(placeResponse.pois);
                    adapter.notifyDataSetChanged();
                }else if(placeResponse.pois != null){
                    if(placeResponse.pois.size() > 0){
                        recyclerView.setFooterViewText("正在加载中...");
                        list.addAll(placeResponse.pois);
                        adapter.notifyDataSetChanged();
                    }else {
                        recyclerView.setFooterViewText("没有更多数据了");
                    }
                }
                Log.e("","plcgo------> nearfrag   "+list.size());
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","plcgo nearaddr   error   "+ex.getMessage());
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }
    
    /**
     * Refresh always goes back to nearby mode from page 1, even if a keyword search was showing.
     */
    @Override
    public void onRefresh() {
        list.clear();
        adapter.notifyDataSetChanged();
        flag = 1;
        currentPage = 1;
        getNearAddr(1, "");
    }

    @Override
    public void onLoadMore() {
        // Picks the query to continue by flag. From currentPage 1, the pre-increment requests page
        // 2 and leaves currentPage at 2.
        if(flag == 1){
            getNearAddr(++currentPage, "");
        }else if(flag == 2){
            keywordSearch(++currentPage, keyword);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes the shared list, so it has to match the adapter's rows. The event
        // carries the selected POI together with code 3.
        EventBus.getDefault().post(new StringEvent(list.get(position), 3));
        close();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.e("", "plcgo  edit");
        // Hides the soft keyboard, using the window token of the view that currently has focus,
        // before the search starts.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The text is trimmed, and an empty result is still sent as the keywords value.
        keyword = editSearchAddr.getText().toString().trim();
        recyclerView.setRefreshing(true);
        Log.e("", "plcgo  keywork = " + keyword);
        list.clear();
        adapter.notifyDataSetChanged();
        // Switches to keyword mode and resets paging, so later load-mores page through this
        // search.
        flag = 2;
        currentPage = 1;
        keywordSearch(1, keyword);
        // Returning true consumes every editor action, whatever its actionId.
        return true;
    }

}
