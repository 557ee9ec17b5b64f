/*
 * Shows a paged list of nearby parties with a map that carries one marker per listed party plus
 * the user's own location marker and accuracy circle. Every list request goes through
 * getNearPartyData, which builds the query from the application's stored coordinates and user, and
 * the current category, cost order and star filters; page 1 replaces the list, later pages append,
 * and each reply redraws all map markers from the whole list. Two drop-down popups share one
 * inflated view, adapter and backing list: one offers fixed sort options and the other offers
 * categories loaded from the server. The map view must get the activity's create, resume, pause,
 * save and destroy calls. Pausing stops the location client, and a fresh fix after resuming draws
 * the location marker and circle again.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MyPartyListAdapter;
import com.rennevex.ezhuanjiao.adapter.SortNearPartyAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.MyPartyListResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemHeadClickListener;
import com.rennevex.ezhuanjiao.models.Lab;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.SensorEventHelper;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 参与页面
 */
@ContentView(R.layout.activity_join)
public class JoinActivity extends BaseActivity implements OnItemHeadClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener, LocationSource, AMapLocationListener {

    @ViewInject(R.id.frag_nearparty_image_location)
    private ImageView imageLocation;//定位

    @ViewInject(R.id.act_join_txt_type)
    private TextView txtType; //分类文本

    @ViewInject(R.id.act_join_txt_sort)
    private TextView txtSort; //排序文本

    @ViewInject(R.id.map)
    private MapView mMapView; //地图

    @ViewInject(R.id.act_join_linear_tab)
    private LinearLayout linearTab;//tab

    @ViewInject(R.id.act_join_recycler)
    private PullLoadMoreRecyclerView recyclerView; // party列表

    private MyPartyListAdapter adapter; // 列表适配器

    private List<MyParty> list; // 列表数据

    private AMap aMap; // 地图对象

    private View popView;

    private RecyclerView recyclerSort;
    private SortNearPartyAdapter sortAdapter;

    /**
     * Which popup is open, so the shared item listener knows how to read a click: 1 for the sort
     * options, 2 for the categories, 0 before either has opened.
     */
    private int sortType;
    /**
     * True while the map is shown; showMap flips it when it starts an animation, not when the
     * animation ends.
     */
    private boolean isVisiable = true;

    private CustomPopwindow popupWindow; //popWindow

    /**
     * Category list from the server with a local "全部" entry (id -1) first; it is copied into
     * sortList each time the category popup opens.
     */
    private List<Lab.RadioListBean> sortCacheList; // 分类数据缓存

    /**
     * Backing list of the shared popup adapter, refilled from typeList or sortCacheList by
     * getPopData.
     */
    private List<Lab.RadioListBean> sortList;

    /**
     * Holds the three fixed sort options (ids 1 to 3), despite its name; the categories are in
     * sortCacheList.
     */
    private List<Lab.RadioListBean> typeList;

    /**
     * Selected category id as text; "-1" means all categories and is sent to the server as an
     * empty value.
     */
    private String typeId = "";

    private String order = "";

    private String bystar = "";

    private int pageIndex = 1;
    /**
     * Page size sent with every list request.
     */
    private int pageCount = 10;

    //地图/////////////////////////////
    private Marker mLocMarker;
    private SensorEventHelper mSensorHelper;
    private Circle mCircle;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * False until the first location fix after startup, a pause or a marker redraw has added the
     * circle and location marker; later fixes only move them.
     */
    private boolean mFirstFix = false;
    /**
     * Alpha 180 of 255 makes the circle outline mostly opaque, while the fill's alpha of 10 leaves
     * it nearly clear.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    //地图/////////////////////////////

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText(getString(R.string.join));
        EventBus.getDefault().register(this);
        initPopView();
        // The map view has to be created before initMap calls getMap on it.
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        initMap();
        // Runs last because the first request's callback clears and redraws the map that initMap
        // has just set up.
        initData();
    }

    private void initData() {
        list = new ArrayList<>();
        recyclerView.setLinearLayout();
        recyclerView.setFooterViewText("正在加载中...");
        recyclerView.setFooterViewBackgroundColor(R.color.color_load_more_bg);
        // Shows the refresh indicator at once; the request callbacks end it with
        // setPullLoadMoreCompleted.
        recyclerView.setRefreshing(true);
        adapter = new MyPartyListAdapter(this, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        recyclerView.setOnPullLoadMoreListener(this); // 刷新事件
        getNearPartyData(pageIndex, typeId, order, bystar);

    }

    /**
     * 地图加载
     */
    private void initMap() {
        // Sets the map up only once; setting this activity as the location source lets the map
        // start location updates through activate.
        if (aMap == null) {
            aMap = mMapView.getMap();

            aMap.setLocationSource(this);
            aMap.getUiSettings().setMyLocationButtonEnabled(false); //隐藏系统自带的定位 显示自定义定位图标
            aMap.setMyLocationEnabled(true);//地图的定位
            // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            //更新视角
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(JYYApplication.latitude, JYYApplication.longitude)));//移动地图到该经纬度
            // Zoom level 10, centred on the stored application coordinates, is the view until the
            // user moves the map.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(10));//更新地图缩放等级
        }
        mSensorHelper = new SensorEventHelper(this);
        mSensorHelper.registerSensorListener();

    }


    /**
     * 获取附近party数据
     *
     * @param index  页码
     * @param typeId 分类
     * @param order  消费
     * @param star   评分
     */
    private void getNearPartyData(final int index, String typeId, String order, String star) {
        // Without a signed-in user no request is sent and the list stays as it is.
        if (null != JYYApplication.myself) {
            Map<String, String> map = new HashMap<>();
            map.put("pageIndex", index + "");
            map.put("pageSize", pageCount + "");
            map.put("lng", JYYApplication.longitude + "");
            map.put("lat", JYYApplication.latitude + "");
            map.put("userId", JYYApplication.myself.id + "");
            map.put("token", JYYApplication.myself.token);
            // Turns the "all categories" id into an empty filter, so "-1" and "" send the same
            // query.
            map.put("typeid", "-1".equals(typeId) ? "" : typeId);
            map.put("order", order);
            map.put("bystar", star);

            HttpUtils.Get("https://www.app.example:443/jyyServer/partyController/getPartyListByCondition", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    MyPartyListResponse response = JSON.parseObject(result, MyPartyListResponse.class);
                    Log.e("", "plcgo------> nearfrag   " + result);
                    // A code other than "0" is a server error; its message is shown and the list
                    // and markers are left untouched.
                    if (!"0".equals(response.code)) {
                        ToastUtils.showShortToast(JoinActivity.this, response.errorMsg);
                        recyclerView.setPullLoadMoreCompleted();
                        return;
                    }
                    // Page 1 replaces the list, so a refresh or a filter change starts the list
                    // over.
                    if (index == 1) {
                        list.clear();
                        list.addAll(response.result);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page appends nothing and only changes the footer text;
                        // pageIndex, already raised by onLoadMore, is not rolled back.
                        if (response.result.size() > 0) {
                            recyclerView.setFooterViewText("正在加载中...");
                            list.addAll(response.result);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setFooterViewText("没有更多数据了");
                        }
                    }
                    // Markers are rebuilt from the whole list, not just the new page, so clearing
                    // first keeps each party to one marker.
                    aMap.clear();
                    mLocMarker = null; // clear() took the location marker and circle: the next fix adds them again
                    mFirstFix = false;
                    // Each marker is placed at the party's lat and lot fields and uses the same
                    // party icon.
                    for (int i = 0; i < list.size(); i++) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(list.get(i).lat, list.get(i).lot));
                        markerOptions.visible(true);
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_kaola);
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                        markerOptions.icon(bitmapDescriptor);
                        aMap.addMarker(markerOptions);
                    }
                    Log.e("", "plcgo------> nearfrag   " + list.size());
                    // Ends the refresh or load-more indicator on both the success path and the
                    // server-error path.
                    recyclerView.setPullLoadMoreCompleted();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e("", "plcgo------> nearfrag   " + ex.getMessage());
                    // On a network failure the indicator stops and the list is kept as it was.
                    recyclerView.setPullLoadMoreCompleted();

                }
            });
        }

    }

    /*
        排序PopWindow相关
     */
    private void initPopView() {
        sortList = new ArrayList<>();
        sortCacheList = new ArrayList<>();
        typeList = new ArrayList<>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One popup view is inflated and kept for the activity's life; getPopData wraps it in a
        // new popup window each time.
        popView = inflater.inflate(R.layout.pop_nearparty_sort, null);
        recyclerSort = (RecyclerView) popView.findViewById(R.id.pop_nearpaty_sort_recycler);
        sortAdapter = new SortNearPartyAdapter(this, sortList);
        recyclerSort.setAdapter(sortAdapter);
        recyclerSort.setLayoutManager(new LinearLayoutManager(this));
        // Reads the clicked item according to sortType; every choice reloads from page 1 and
        // changes the matching tab label.
        sortAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popupWindow.dismiss();
                pageIndex = 1;
                // A sort choice clears both order and bystar and then sets at most one of them.
                // For example, "评星由高到低" (id 2) sends bystar "1" with order "", and "离我最近" (id 1)
                // sends neither.
                if (sortType == 1) {
                    order = "";
                    bystar = "";
                    // The all-categories id is sent as an empty type filter; in both branches the
                    // sort values are passed straight to the request.
                    if ("-1".equals(typeId)) {
                        if (sortList.get(position).id == 1) {
                            getNearPartyData(1, "", "", "");
                        } else if (sortList.get(position).id == 2) {
                            bystar = "1";
                            getNearPartyData(1, "", "", bystar);
                        } else if (sortList.get(position).id == 3) {
                            order = "asc";
                            getNearPartyData(1, "", order, "");
                        }
                    } else {
                        if (sortList.get(position).id == 1) {
                            getNearPartyData(1, typeId, "", "");
                        } else if (sortList.get(position).id == 2) {
                            bystar = "1";
                            getNearPartyData(1, typeId, "", bystar);
                        } else if (sortList.get(position).id == 3) {
                            order = "asc";
                            getNearPartyData(1, typeId, order, "");
                        }
                    }
                    txtSort.setText(sortList.get(position).labelNmae);
                } else if (sortType == 2) {
                    typeId = sortList.get(position).id + "";
                    if ("-1".equals(typeId)) {
                        getNearPartyData(1, "", order, bystar);
                    } else {
                        getNearPartyData(1, typeId, order, bystar);
                    }
                    txtType.setText(sortList.get(position).labelNmae);
                }
            }
        });
        getSortData();

    }

    /**
     * 获取party 分类
     */
    private void getSortData() {
        // Loads the categories into sortCacheList; until a reply arrives the category popup shows
        // nothing.
        HttpUtils.Post("https://www.app.example:443/jyyServer/partyController/getLab", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo----partytype------> " + result);
                Lab response = JsonUtils.fromJson(result, Lab.class);
                // Clearing before the rebuild keeps the local "全部" entry from being added twice if
                // this runs again.
                sortCacheList.clear();
                Lab.RadioListBean bean = new Lab.RadioListBean();
                bean.id = -1;
                bean.labelNmae = "全部";
                sortCacheList.add(bean);
                sortCacheList.addAll(response.radioList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On failure it tries again every 5000 ms until the activity is finishing; the tab
                // bar view only supplies the delayed post.
                if (!isFinishing()) {
                    linearTab.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSortData();
                        }
                    }, 5000);
                }
            }

        });

        // The sort options are fixed and filled straight away, without waiting for the category
        // request.
        typeList.clear();

        Lab.RadioListBean bean = new Lab.RadioListBean();
        bean.id = 1;
        bean.labelNmae = "离我最近";
        typeList.add(bean);

        Lab.RadioListBean bean1 = new Lab.RadioListBean();
        bean1.id = 2;
        bean1.labelNmae = "评星由高到低";
        typeList.add(bean1);

        Lab.RadioListBean bean2 = new Lab.RadioListBean();
        bean2.id = 3;
        bean2.labelNmae = "消费由低到高";
        typeList.add(bean2);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the event bus that was registered in initView, and then stops the map
        // and any remaining location client.
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // onPause drops the sensor helper, so resuming makes a new one before registering it.
        if (mSensorHelper == null) {
            mSensorHelper = new SensorEventHelper(this);
        }
        mSensorHelper.registerSensorListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            // Detaches the location marker from the sensor helper so it stops turning the icon
            // while paused.
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        // Stops location updates while paused and clears mFirstFix, so the first fix after
        // resuming goes through the full marker and circle setup.
        deactivate();
        mFirstFix = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, PartyDetailActivity.class);
        // The position indexes list directly, so it has to match the adapter's rows, which share
        // the same list.
        intent.putExtra("myParty", list.get(position));
        open(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onHeadClick(int position) {
        Intent intent = new Intent(this, HomePageActivity.class);
        // Opens the profile of the party's first member, so the party needs at least one entry in
        // partyPeople.
        intent.putExtra("userId", list.get(position).partyPeople.get(0).userId);
        open(intent);
    }

    @Override
    public void onRefresh() {
        // The list is emptied and redrawn before the request, so it stays empty until page 1
        // arrives.
        list.clear();
        adapter.notifyDataSetChanged();
        pageIndex = 1;
        getNearPartyData(1, typeId, order, bystar);
    }

    @Override
    public void onLoadMore() {
        // Raises the page number before requesting, so pages are asked for in order: 2, 3 and so
        // on.
        getNearPartyData(++pageIndex, typeId, order, bystar);
    }


    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // Builds and starts a high-accuracy location client only if none is running; fixes arrive
        // in onLocationChanged.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }


    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // The client is destroyed and dropped here, so the next activate builds a new one.
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    /**
     * 添加附近地区
     *
     * @param latlng
     * @param radius
     */
    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius);
        // Keeps the circle so later fixes can move it instead of adding another.
        mCircle = aMap.addCircle(options);
    }

    // 添加定位图标，只添加一次
    private void addMarker(LatLng latlng) {
        // Adds the location marker only if none is held; after aMap.clear() the field is nulled so
        // a new one is drawn.
        if (mLocMarker != null) {
            return;
        }
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.navi_map_gps_locked);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        // An anchor of (0.5, 0.5) puts the icon's centre on the coordinate, so it turns in place
        // when the sensor helper rotates it.
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = aMap.addMarker(options);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        // Fixes that arrive after deactivate has cleared mListener are ignored.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                LatLng location = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (!mFirstFix) {
                    mFirstFix = true;
                    // The circle's radius is always set to 500 metres rather than taken from the
                    // fix.
                    addCircle(location, 500);//添加定位精度圆
                    addMarker(location);//添加定位图标
                    // Gives the new marker to the sensor helper, which the first-fix path expects
                    // to be non-null at this point.
                    mSensorHelper.setCurrentMarker(mLocMarker);//定位图标旋转
                } else {
                    // mCircle and mLocMarker were set on the first fix; because mFirstFix is reset
                    // each time they are cleared, they exist again before this branch runs.
                    mCircle.setCenter(location);
                    mCircle.setRadius(500);
                    mLocMarker.setPosition(location);
                }

            } else {
                // A failed fix is only logged, and the marker and circle keep their last position.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }


    /**
     * Delivered on the main thread, so the list and the map can be updated here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        switch (event.msgType) {
            case EventBusMsgType.GROUP_CHAT_BACK: // 群聊返回
                Log.e("", "plcgo  GROUPCHAT＿BACK");
                // When the user comes back from a group chat, page 1 is reloaded with the current
                // filters.
                pageIndex = 1;
                getNearPartyData(pageIndex, typeId, order, bystar);
                break;
            default:
                break;
        }

    }

    private void showMap() {

        // When the map is shown it slides out; the location button is hidden as the animation
        // starts and the map is removed when it ends. Showing works the other way round, so the
        // button only appears once the map is in place.
        if (isVisiable) {
            isVisiable = false;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.disappear_top_left_out);
            mMapView.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    imageLocation.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMapView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {


            isVisiable = true;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.appear_top_left_in);
            mMapView.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mMapView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageLocation.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * @param type 1 排序 2 分类
     */
    private void getPopData(int type) {
        // Refills the shared list for the requested popup; any type other than 1 or 2 leaves it
        // empty.
        sortList.clear();
        if (type == 1) {
            sortList.addAll(typeList);
        } else if (type == 2) {
            sortList.addAll(sortCacheList);
        }
        sortAdapter.notifyDataSetChanged();
        // A new popup window wraps the same view each time, and the item listener later dismisses
        // the most recent one.
        popupWindow = new CustomPopwindow(this, popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.backgroundAlpha(this, 1f);
        // Opens below the tab bar, 2 pixels down, at full width.
        popupWindow.showAsDropDown(linearTab, 0, 2);
    }

    /**
     * The annotation binds these view ids to this handler; its parameter name and type have to
     * stay as declared.
     */
    @Event({R.id.act_join_relative_map, R.id.act_join_relative_type, R.id.act_join_relative_sort,
            R.id.act_join_txt_myjoinparty, R.id.frag_nearparty_image_location})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_join_relative_map:
                    showMap();

                    break;
                case R.id.act_join_relative_type:
                    sortType = 2;
                    getPopData(2);
                    break;
                case R.id.act_join_relative_sort:
                    sortType = 1;
                    getPopData(1);
                    break;
                case R.id.act_join_txt_myjoinparty:
                    open(new Intent(this, MyJoinPartyActivity.class));
                    break;
                case R.id.frag_nearparty_image_location:
                    // Centres on the coordinates stored in the application, the same ones the list
                    // requests use, rather than on the latest location fix.
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(JYYApplication.latitude, JYYApplication.longitude)));
                    break;
            }
        }
    }
}
