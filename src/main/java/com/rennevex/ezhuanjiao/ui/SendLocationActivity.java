/*
 * Lets the user pick a nearby place on a map and send it. The map opens on the application's
 * stored coordinates. Once the map loads, a pin is fixed at the screen centre and a second marker
 * scales in at the start point. Each time the camera stops moving, the centre pin jumps and the
 * place-around web service is queried for the new centre, refilling the list from page 1.
 * Scrolling to the end appends further pages around the last stored centre. Tapping a row moves
 * the single selection, and the send button posts the selected place and closes.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.SendLocationAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.DBConstant;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.PlaceResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.BitmapUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_send_location)
public class SendLocationActivity extends BaseActivity implements
        PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener,
        AMap.OnMapScreenShotListener {
    @ViewInject(R.id.act_sendlocation_map)
    private MapView mapView;
    @ViewInject(R.id.act_sendlocation_recycler_address)
    private PullLoadMoreRecyclerView recyclerView;

    /**
     * Rows shown by the adapter. The adapter is built on this same list, so it is changed in place
     * and each change is followed by notifyDataSetChanged rather than the list being replaced.
     */
    List<PlaceResponse.PoisBean> list;
    private SendLocationAdapter adapter;
    private AMap aMap;

    Marker screenMarker = null;
    Marker growMarker = null;

    /**
     * Reset to 1 on every camera stop and incremented by onLoadMore; the page number decides
     * whether a reply replaces or extends the list.
     */
    private int currentPage = 1;    //第几页
    private int pageCount = 10;     //每页的数量
    private int radius = 10000;     //搜索半径
    /**
     * Read once when the activity is constructed; it is used only as the growing marker's
     * position.
     */
    private LatLng latlng = new LatLng(JYYApplication.latitude, JYYApplication.longitude);

    @Override
    protected void initView(Bundle savedInstanceState) {
        // MapView needs its lifecycle forwarded: onCreate here, and onResume, onPause,
        // onSaveInstanceState and onDestroy in the overrides below.
        mapView.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Index into list of the selected row. It is reset to 0 when page 1 arrives, set by
     * onItemClick, and read by the send button.
     */
    private int pos = 0;

    private void initData() {
        list = new ArrayList<>();
        adapter = new SendLocationAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setFooterViewBackgroundColor(R.color.color_load_more_bg);
        // Only load-more at the bottom is active, which is why onRefresh is empty.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Two separate camera moves: first centre on the stored coordinates, then zoom level 17.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(JYYApplication.latitude, JYYApplication.longitude)));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            /**
             * 地图加载成功,设置添加Marker
             */
            @Override
            public void onMapLoaded() {
                // 添加绘制标注图标
                addMarkersToMap();
            }
        });
        // 设置监听事件
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition postion) {
                // 取屏幕中心点经纬度，设置标注动画并查询附近地址
                startJumpAnimation();
                // The centre is stored so that onLoadMore asks for later pages around the same
                // point the first page used.
                lat = postion.target.latitude;
                lng = postion.target.longitude;
                // Resetting to page 1 makes the reply replace the list and reselect its first row
                // instead of appending.
                currentPage = 1;
                getNearAddr(currentPage, "", postion.target.longitude, postion.target.latitude);
            }
        });
    }

    private void clearSelect() {
        // Clears every row's flag but keeps the rows; an empty list skips the adapter refresh.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).isSelect = false;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Query parameters: location as longitude then latitude joined by a comma, a 10000 m radius,
     * offset set to the page size of 10, and the page number. The keyword goes into types; both
     * callers pass an empty string.
     */
    private void getNearAddr(final int page, String keyword, double longitude, double latitude) {
        Map<String, String> map = new HashMap<>();
        map.put("location", "" + longitude + "," + latitude);
        map.put("types", keyword);
        map.put("radius", "" + radius);
        map.put("output", "json");
        map.put("key", "YOUR_AMAP_WEB_API_KEY");
        map.put("offset", "" + pageCount);
        map.put("page", "" + page);
        HttpUtils.Get("http://restapi.amap.com/v3/place/around", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo nearaddr    " + result);
                Gson gson = new Gson();
                PlaceResponse response = gson.fromJson(result, new TypeToken<PlaceResponse>() {
                }.getType());
                // For example, a camera stop requests page 1: the list is cleared, the first place
                // is flagged selected and pos becomes 0. A load-more for page 2 appends up to 10
                // more places and leaves the selection untouched.
                if (page <= 1) {
                    // 新的一页默认选中第一项
                    if (response.pois.size() > 0) {
                        response.pois.get(0).isSelect = true;
                    }
                    pos = 0;
                    list.clear();
                    list.addAll(response.pois);
                } else {
                    list.addAll(response.pois);
                }
                adapter.notifyDataSetChanged();
                // Called on both success and error, so the footer's loading state ends either way.
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo nearaddr   error   " + ex.getMessage());
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    private void addMarkersToMap() {
        addMarkerInScreenCenter();
        addGrowMarker();
    }

    private void addMarkerInScreenCenter() {
        // Converts the camera target to a screen pixel and pins the marker there with
        // setPositionByPixels. The marker then stays at that screen point while the map moves
        // beneath it. The 0.5, 0.5 anchor centres the icon on the point.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        screenMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.purple_pin)));
        //设置Marker在屏幕上,不跟随地图移动
        screenMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    /**
     * 添加一个不断变大的Marker
     */
    public void addGrowMarker() {
        // The marker is created once; later calls only restart its animation. The icon is the
        // default marker with hue 210.
        if (growMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker(210.0f))
                    .position(latlng);
            growMarker = aMap.addMarker(markerOptions);
        }
        startGrowAnimation();
    }

    private void startGrowAnimation() {
        if (growMarker != null) {
            // Scales from nothing to full size on both axes over 1000 ms at a constant rate.
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setInterpolator(new LinearInterpolator());
            //整个移动所需要的时间
            animation.setDuration(1000);
            //设置动画
            growMarker.setAnimation(animation);
            //开始动画
            growMarker.startAnimation();
        }
    }

    /**
     * 跳动的动画
     */
    public void startJumpAnimation() {
        if (screenMarker != null) {
            //根据Marker坐标计算上方的目标点
            LatLng latLng = screenMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y -= dip2px(this, 125);
            LatLng target = aMap.getProjection()
                    .fromScreenLocation(point);
            //使用TranslateAnimation,填写一个需要移动的目标点
            Animation animation = new TranslateAnimation(target);
            // Progress rises and falls back. Input 0 gives 0, input 0.25 gives 0.375, input 0.5
            // gives the peak of 0.5, and input 1.0 gives 0.5 - sqrt(0.5*0.5) = 0. Over 600 ms the
            // pin climbs about half of the 125 dp and lands where it started.
            animation.setInterpolator(new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        return (float) (0.5 - 2 * (0.5 - input) * (0.5 - input));
                    } else {
                        return (float) (0.5 - Math.sqrt((input - 0.5f) * (1.5f - input)));
                    }
                }
            });
            //整个移动所需要的时间
            animation.setDuration(600);
            //设置动画
            screenMarker.setAnimation(animation);
            //开始动画
            screenMarker.startAnimation();
        } else {
            Log.e("ama", "screenMarker is null");
        }
    }


    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 125 dp at
        // density 3.0 gives 375.5, which becomes 375.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Centre of the last finished camera move; both stay 0 until the first onCameraChangeFinish.
     */
    private double lat, lng;

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The next page is requested around the stored centre; the reply is appended because the
        // page is above 1.
        currentPage++;
        getNearAddr(currentPage, "", lng, lat);
    }

    @Override
    public void onItemClick(View view, int position) {
        clearSelect();
        // Keeps exactly one row selected: every flag is cleared first, then the tapped row is
        // marked and remembered in pos.
        pos = position;
        list.get(position).isSelect = true;
        adapter.notifyDataSetChanged();
    }

    @Event({R.id.act_sendlocation_image_back, R.id.act_sendlocation_btn_send})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_sendlocation_image_back:
                    close();
                    break;
                case R.id.act_sendlocation_btn_send:
                    // With no place listed there is nothing to send, and the screen stays. Else
                    // requests a map screenshot delivered to onMapScreenShot, then posts the
                    // selected place as event type 44 and closes.
                    if (pos >= list.size()) {
                        break;
                    }
                    aMap.getMapScreenShot(this);
                    EventBus.getDefault().post(new StringEvent(list.get(pos), EventBusMsgType.SEND_LOCATION_SINGLE));
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
        // A null bitmap is ignored. Otherwise the image is written as map.png in a folder named
        // after the current user's phone under DB_PATH, so each send overwrites the same file.
        if (null == bitmap) {
            return;
        }
        String path = DBConstant.DB_PATH + JYYApplication.myself.phone + "/" + "map.png";
        File file = new File(path);
        BitmapUtils.bitmapToFile(bitmap, file);
    }
}
