/*
 * Shows nearby parties as a pull-to-refresh, load-more list under an AMap map, and puts one marker
 * on the map for each listed party, using that party's headImgUrl image scaled to 80×80.
 * getNearPartyData fetches the data. onResume and onRefresh call it with page 1, and onLoadMore
 * calls it with the incremented pageIndex. The shared list backs both the adapter and the marker
 * loop. The fragment forwards its lifecycle calls (create, resume, pause, save, destroy) to the
 * MapView. A button hides and shows the map with animations.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MyPartyListAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.MyPartyListResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemHeadClickListener;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.utils.BitmapUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_near_party)
public class NearPartyFragment extends BaseFragment implements PullLoadMoreRecyclerView.PullLoadMoreListener,OnItemHeadClickListener {

    /**
     * Shared by the adapter and the marker loop; a page-1 response replaces its contents and later
     * pages append to it.
     */
    private List<MyParty> list;
    private MyPartyListAdapter adapter;
    /**
     * Page last requested; reset to 1 by onResume and onRefresh and advanced by onLoadMore before
     * each load-more request.
     */
    private int pageIndex = 1;
    /**
     * Fetched from mMapView only once, so the styling and camera setup in initMap run a single
     * time.
     */
    private AMap aMap;
    /**
     * True while the map is shown; the toggle button reads it to choose the hide or show animation
     * and flips it at once, before the animation ends.
     */
    private boolean isVisiable = true;

    @ViewInject(R.id.frag_nearparty_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    @ViewInject(R.id.map)
    private MapView mMapView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The MapView needs onCreate with the saved state before getMap is called, so this must
        // come before initMap.
        mMapView.onCreate(savedInstanceState);
        initMap();
        initData();

    }

    private void initData() {
        list = new ArrayList<>();
        recyclerView.setLinearLayout();
        recyclerView.setFooterViewText("正在加载中...");
        recyclerView.setFooterViewBackgroundColor(R.color.color_load_more_bg);
        // Starts the refresh spinner; it keeps showing until a response or error calls
        // setPullLoadMoreCompleted.
        recyclerView.setRefreshing(true);
        adapter = new MyPartyListAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        // The adapter reports both row clicks and head-image clicks to this fragment through
        // OnItemHeadClickListener.
        adapter.setOnItemClickListener(this);
        recyclerView.setOnPullLoadMoreListener(this);
    }

    private void initMap() {
        //初始化地图控制器对象
        if (aMap == null) {
            aMap = mMapView.getMap();
            MyLocationStyle myLocationStyle;
            myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.party_location));// 设置小蓝点的图标
            myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
            myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
            myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
            aMap.setMyLocationStyle(myLocationStyle);
            // Centers on the location last stored in JYYApplication, then applies zoom level 15 as
            // a second camera move.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(JYYApplication.latitude,JYYApplication.longitude)));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        }
    }

    /**
     * Sends page number count, a fixed page size of 10, the stored coordinates and the user's id
     * and token. If the response code is not "0", the server's errorMsg is shown and the spinner
     * stops. Page 1 replaces the list. A later page appends its items, or switches the footer to
     * "no more data" when it is empty.
     */
    private void getNearPartyData(int count) {
        Map<String , String> map = new HashMap<>();
        map.put("pageIndex" , "" +count);
        map.put("pageSize" , "10");
        map.put("lng" , "" +JYYApplication.longitude);
        map.put("lat" , "" + JYYApplication.latitude);
        map.put("userId" , "" + JYYApplication.myself.id);
        map.put("token" , JYYApplication.myself.token);
        HttpUtils.Get("https://api.party-server.example:443/jyyServer/partyController/findAllPart", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                MyPartyListResponse response = JsonUtils.fromJson(result,MyPartyListResponse.class);
                Log.e("", "plcgo------> nearfrag   " +result );
                // Any code other than "0" counts as failure, and the list and markers are left
                // unchanged.
                if (!"0".equals(response.code)) {
                    ToastUtils.showShortToast(getActivity(), response.errorMsg);
                    recyclerView.setPullLoadMoreCompleted();
                    return;
                }
                if (count == 1) {
                    list.clear();
                    list.addAll(response.result);
                    // Empties the request parameter map, which is no longer needed after the call
                    // has been made.
                    map.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty later page only changes the footer text; pageIndex stays at the
                    // value onLoadMore gave it.
                    if(response.result.size() > 0){
                        recyclerView.setFooterViewText("正在加载中...");
                        list.addAll(response.result);
                        adapter.notifyDataSetChanged();
                    }else{
                        recyclerView.setFooterViewText("没有更多数据了");
                    }
                }
                // Runs over the whole list, so each successful response adds a marker for every
                // item held, including items from earlier pages.
                for(int i=0 ; i <list.size(); i++){
                    MarkerOptions markerOptions = new MarkerOptions();// 在地图上标记很多地点
                    markerOptions.position(new LatLng(list.get(i).lat,list.get(i).lot));
                    markerOptions.visible(true);
                    // The source image's own width and height set the scale factors below.
                    Bitmap bitmap = BitmapUtils.returnBitMap(list.get(i).headImgUrl);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // 设置想要的大小
                    int newWidth = 80;
                    int newHeight = 80;

                    // 计算缩放比例
                    float scaleWidth = ((float) newWidth) / width;
                    float scaleHeight = ((float) newHeight) / height;

                    // 取得想要缩放的matrix参数
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);

                    // 得到新的图片
                    Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    BitmapDescriptor bitmapDescriptorFactory = BitmapDescriptorFactory.fromBitmap(newbm);
                    markerOptions.icon(bitmapDescriptorFactory);
                    aMap.addMarker(markerOptions);
                }
                Log.e("", "plcgo------> nearfrag   " +list.size() );
                // Ends the refresh or load-more indicator once the list and markers are updated.
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("", "plcgo------> nearfrag   " +ex.getMessage() );
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Every resume reloads page 1, so after a successful response only the first page is left
        // in the list.
        pageIndex = 1;
        getNearPartyData(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity() , PartyDetailActivity.class);
        // Passes the tapped party to the detail screen under the key "myParty".
        intent.putExtra("myParty" , list.get(position));
        open(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onHeadClick(int position) {
        Intent intent = new Intent(getActivity() , HomePageActivity.class);
        // Opens the profile of the first entry in partyPeople, so that list must hold at least one
        // entry.
        intent.putExtra("userId" , list.get(position).partyPeople.get(0).userId);
        open(intent);
    }

    @Override
    public void onRefresh() {
        // Empties the visible list at once, so it stays blank until the page-1 response arrives.
        list.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        getNearPartyData(1);
    }

    @Override
    public void onLoadMore() {
        pageIndex ++;
        getNearPartyData(pageIndex);
    }

    @Event({R.id.act_nearparty_btn_add ,R.id.frag_nearpart_btn})
    private void click(View view){
        if (null != view) {
            switch (view.getId()) {
                case R.id.frag_nearpart_btn:
                    // Hiding sets the map to GONE only when the out animation ends, so it keeps
                    // its space during the animation.
                    if(isVisiable){
                        isVisiable = false;
                        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.disappear_top_left_out);
                        mMapView.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mMapView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }else{
                        // Showing sets the map to VISIBLE as soon as the in animation starts, so
                        // the animation can be seen.
                        isVisiable = true;
                        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.appear_top_left_in);
                        mMapView.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                mMapView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                    break;
            }
        }
    }
}
