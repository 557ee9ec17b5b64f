/*
 * Shows a paged, pull-to-refresh list of nearby places from the AMap around endpoint and lets the
 * user pick one. Every request uses a fixed type filter and the coordinates copied from
 * JYYApplication. Results are appended to a list shared with the adapter, with currentPage
 * tracking the next page. Tapping a row posts the chosen POI on EventBus and closes the screen.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.ChoosePlaceAdapter;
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

@ContentView(R.layout.fragment_choose_place)
public class ChoosePlaceFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener {

    @ViewInject(R.id.frag_chooseplace_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    private ChoosePlaceAdapter adapter;

    /**
     * Read from JYYApplication only in initData. Coordinates changed elsewhere afterwards are not
     * used by this instance.
     */
    private double latitude;
    private double longitude;
    private int currentPage = 1;
    private int pageCount = 10;

    private int radius = 10000;

    private List<PlaceResponse.PoisBean> list;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private void initData() {
        Log.e("", "plcgo ++++++++++++++++++++++++++");
        latitude = JYYApplication.latitude;
        longitude = JYYApplication.longitude;
        Log.e("", "plcgo location  " + latitude + "  " + longitude);
        list = new ArrayList<>();
        adapter = new ChoosePlaceAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        // The footer starts with the loading text. It switches to the no-more-data message once a
        // page comes back empty.
        recyclerView.setFooterViewText("正在加载中...");
        recyclerView.setFooterViewBackgroundColor(R.color.color_load_more_bg);
        recyclerView.setRefreshing(true);
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        getPlace(currentPage);
    }

    /**
     * Sends the location as "longitude,latitude" together with a fixed type value, the radius, the
     * page size as offset, and the page number.
     */
    private void getPlace(int currentPage) {
        Map<String,String> map = new HashMap<>();
        map.put("location",longitude+","+latitude);
        map.put("types","酒吧");
        map.put("radius","" + radius);
        map.put("output","json");
        map.put("key","YOUR_AMAP_KEY");
        map.put("offset",""+pageCount);
        map.put("page",""+currentPage);
        HttpUtils.Get("http://restapi.amap.com/v3/place/around", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","plcgo nearplace    "+result);
                Gson gson = new Gson();
                PlaceResponse placeResponse = gson.fromJson(result, new TypeToken<PlaceResponse>() {
                }.getType());
                if(adapter == null){
                    list.clear();
                    Log.e("", "plcgo nearplace  size  " + placeResponse.pois.size());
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
                // Called after every successful response, and also in onError, so the refresh or
                // load-more indicator always stops.
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","plcgo nearplace   error   "+ex.getMessage());
                recyclerView.setPullLoadMoreCompleted();
            }
        });

    }

    @Override
    public void onRefresh() {
        // The callback only appends, so the list is cleared here first, and page 1 is requested
        // again.
        list.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        getPlace(1);
    }

    @Override
    public void onLoadMore() {
        // Pre-increment: from currentPage 1, this requests page 2 and stores 2.
        getPlace(++currentPage);
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes the list shared with the adapter. The event carries the selected POI
        // with code 3.
        EventBus.getDefault().post(new StringEvent(list.get(position), 3));
        close();
    }
}
