/*
 * Builds the home screen: a list of parties fetched from the server, a header with an image
 * carousel and shortcut buttons, a scrolling notice bar, a city label and a user-state picker.
 * onViewCreated registers with EventBus, starts repeating location updates, then initData builds
 * the adapter chain (HomeRecyclerAdapter inside HeaderAndFooterWrapper inside LoadMoreWrapper) and
 * triggers the first load. Each location fix is stored in JYYApplication's latitude and longitude,
 * uploaded, and posted as an event. State changes and pushed party messages arrive as StringEvents
 * handled by onEvent on the main thread. onDestroyView releases the location client and
 * unregisters from EventBus.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.HomeRecyclerAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.ImgCarouserlResponse;
import com.rennevex.ezhuanjiao.httpResponse.JPListResponse;
import com.rennevex.ezhuanjiao.httpResponse.JPPartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.ImageCarousel;
import com.rennevex.ezhuanjiao.models.JPModel;
import com.rennevex.ezhuanjiao.models.ScrollModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.rennevex.ezhuanjiao.views.Kanner;
import com.rennevex.ezhuanjiao.views.MarqueeView;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Message;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页
 */

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    @ViewInject(R.id.frag_home_marqueeView)
    private MarqueeView marqueeView;

    @ViewInject(R.id.frag_home_refreshlayout)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.frag_home_recycler)
    private RecyclerView recyclerView;

    @ViewInject(R.id.frag_home_txt_location)
    private TextView txtCity;

    @ViewInject(R.id.frag_home_txt_state)
    private TextView txtState;

    /**
     * headerView is the list header built in initHeaderView; ret is the state-picker content
     * inflated once in initPopView and reused by every popup that click creates.
     */
    private View headerView, ret;
    private Kanner kanner;
    private HomeRecyclerAdapter adapter;

    /**
     * Handed to HomeRecyclerAdapter at construction; the refresh callback clears and refills this
     * same instance, then notifies mLoadMoreWrapper.
     */
    private List<JPModel> list;

    /**
     * Outermost adapter, the one attached to the RecyclerView; list changes are announced through
     * it.
     */
    private LoadMoreWrapper mLoadMoreWrapper;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    /**
     * Created anew on each tap of the state area in click; changeState's callbacks dismiss it, and
     * changeState is only reached from the popup's own items.
     */
    private CustomPopwindow popupWindow;
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mLocationClient = null;
    /**
     * Kept index-aligned with noticeList: entry i describes marquee line i. onEvent appends to and
     * trims both together, and the marquee click reads from it by position.
     */
    private List<ScrollModel> scrollList = new ArrayList<>();
    /**
     * Last state code chosen in the popup, 1 to 4.
     */
    private int state;//用户状态
    private List<String> noticeList;

    /**
     * Registers with EventBus before location and list setup, so events posted from here on reach
     * onEvent; the matching teardown is in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        initLocation();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocationClient.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the cached user state, builds the adapter chain, installs listeners, loads the first
     * page, inflates the popup content, and starts the marquee with an empty list that onEvent
     * fills later.
     */
    private void initData() {
        // The label is set only when a user exists and their state string is non-empty; otherwise
        // the layout's own text stays.
        if (JYYApplication.myself != null && !"".equals(JYYApplication.myself.userstate)) {
            txtState.setText(JYYApplication.myself.userstate);
        }

        list = new ArrayList<>();
        adapter = new HomeRecyclerAdapter(getActivity(), list);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Order matters: the header wrapper wraps the base adapter, the header view is inflated
        // before it is added, and only then does LoadMoreWrapper wrap the result.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        initHeaderView();
        mHeaderAndFooterWrapper.addHeaderView(headerView);
        mLoadMoreWrapper = new LoadMoreWrapper(mHeaderAndFooterWrapper);
        recyclerView.setAdapter(mLoadMoreWrapper);

        adapter.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        // Called directly so the first page loads without the user pulling to refresh.
        onRefresh();

        initPopView();


        noticeList = new ArrayList<>();
        //准备好要显示的数据
        marqueeView.startWithList(noticeList);
        // position indexes scrollList, which stays aligned with the marquee's noticeList. isgrtpty
        // 1 fetches through getJPPartyInfo; any other value goes to getPartyInfo. ptyid is turned
        // into a string by concatenation.
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                if (scrollList.get(position).isgrtpty == 1) {//精品派对，获取详细数据
                    Log.e("", "devgo 1111111111111111111111111");
                    getJPPartyInfo("" + scrollList.get(position).ptyid);
                } else {//获取普通组局详细数据
                    Log.e("", "devgo 222222222222222222222222222");
                    getPartyInfo("" + scrollList.get(position).ptyid);
                }
            }
        });
    }

    /**
     * Inflated with no parent. The join, party and more areas all route to this fragment's
     * onClick. imageCycleData fills the carousel asynchronously.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_frag_home_recycler, null);
        kanner = (Kanner) headerView.findViewById(R.id.header_frag_home_kanner);
        headerView.findViewById(R.id.header_frag_home_linear_join).setOnClickListener(this);
        headerView.findViewById(R.id.header_frag_home_linear_party).setOnClickListener(this);
        headerView.findViewById(R.id.header_frag_home_txt_more).setOnClickListener(this);
        imageCycleData();
    }

    /**
     * Fetches one party by id, sending the stored coordinates and the user's id and token. On code
     * "0" it opens PartyDetailActivity with response.result under "myParty". Other codes and
     * errors are only logged. The coordinates are whatever JYYApplication holds, so before the
     * first fix they may not be a real position.
     */
    private void getPartyInfo(String partyId) {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyId);
        map.put("lng", "" + JYYApplication.longitude);
        map.put("lat", "" + JYYApplication.latitude);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.appserver.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "devgo----partyid-------> " + result);
                PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
                if ("0".equals(response.code)) {
                    Intent intent = new Intent(getActivity(), PartyDetailActivity.class);
                    intent.putExtra("myParty", response.result);
                    open(intent);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "devgo----partyid-------> " + ex.getMessage());
            }
        });
    }


    /**
     * Like getPartyInfo but sends no coordinates. On code "0" it opens JPDetailActivity under the
     * key "jpModel", the same key onItemClick uses.
     */
    private void getJPPartyInfo(String partyId) {
        Map<String, String> map = new HashMap<>();
        map.put("greatPartyId", partyId);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.appserver.example:443/jyyServer/partyController/getGreatPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "devgo----jppartydetail-------> " + result);
                JPPartyResponse response = JsonUtils.fromJson(result, JPPartyResponse.class);
                if ("0".equals(response.code)) {
                    Intent intent = new Intent(getActivity(), JPDetailActivity.class);
                    intent.putExtra("jpModel", response.result);
                    open(intent);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "devgo----error  jppartydetail-------> " + ex.getMessage());
            }
        });
    }

    /**
     * Requests the carousel list using JYYApplication.getMap() as parameters and copies each
     * item's url into an array in server order; for example, three items give a three-element
     * array passed to kanner.
     */
    private void imageCycleData() {
        HttpUtils.Get("https://www.appserver.example:443/jyyServer/hpAdsController/getList", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ImgCarouserlResponse response = JsonUtils.fromJson(result, ImgCarouserlResponse.class);
                List<ImageCarousel> list = response.result;
                Log.e("", "devgo -- image -- >  " + list.size());
                String[] images = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    images[i] = list.get(i).url;
                }
                kanner.setImagesUrl(images);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "devgo -image error--- >  " + ex.getMessage());
            }
        });
    }

    /**
     * The four options are tied to state codes 1 to 4 in onClick; the popup window that shows this
     * view is created in click.
     */
    private void initPopView() {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ret = layoutInflater.inflate(R.layout.pop_set_state, null);
        ret.findViewById(R.id.pop_me_txt_free).setOnClickListener(this);
        ret.findViewById(R.id.pop_me_txt_createparty).setOnClickListener(this);
        ret.findViewById(R.id.pop_me_txt_busy).setOnClickListener(this);
        ret.findViewById(R.id.pop_me_txt_yinsheng).setOnClickListener(this);
    }

    /**
     * 修改用户状态
     */
    private void changeState(final int state) {
        // state is final so the callback can read it. On code "0" the code is mapped to its label,
        // stored on JYYApplication.myself, and posted as ME_TO_HOME_STATE, which onEvent shows in
        // txtState. Code 2 then opens CreatePartyActivity and code 1 opens JoinActivity. Any other
        // response code shows a failure toast.
        Map<String, String> map = new HashMap<>();
        map.put("stateId", "" + state);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.appserver.example:443/jyyServer/userController/setUserState", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "devgo state   " + result);
                Response response = JsonUtils.fromJson(result, Response.class);
                String userstate = null;
                if ("0".equals(response.code)) {
                    switch (state) {
                        case 1:
                            userstate = "空闲找局";
                            break;
                        case 2:
                            userstate = "组局中";
                            break;
                        case 3:
                            userstate = "忙碌";
                            break;
                        case 4:
                            userstate = "隐身";
                            break;
                    }
                    // A code outside 1 to 4 would leave userstate null; onClick only passes 1 to
                    // 4.
                    JYYApplication.myself.userstate = userstate;
                    EventBus.getDefault().post(new StringEvent(userstate, EventBusMsgType.ME_TO_HOME_STATE));
                    if (state == 2) {
                        open(new Intent(getActivity(), CreatePartyActivity.class));
                    } else if (state == 1) {
                        open(new Intent(getActivity(), JoinActivity.class));
                    }

                } else {
                    ToastUtils.showShortToast(getActivity(), "修改状态失败");
                }
                // The popup is dismissed and the background alpha restored to 1 after both success
                // and failure codes, and onError does the same, so the screen does not stay
                // dimmed.
                popupWindow.dismiss();
                popupWindow.backgroundAlpha(getActivity(), 1f);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Closes the popup on network failure, with no toast.
                popupWindow.dismiss();
                popupWindow.backgroundAlpha(getActivity(), 1f);
            }
        });
    }

    private void initLocation() {
//初始化client
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        // Every fix is delivered to mLocationListener. The client is built on the application
        // context and destroyed in onDestroyView.
        mLocationClient.setLocationListener(mLocationListener);
        // The options request high-accuracy fixes with addresses and active Wi-Fi scans, and do
        // not allow mock locations. Since setOnceLocation is false, updates repeat every 1 * 30 *
        // 60 * 1000 = 1,800,000 ms, which is 30 minutes.
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);


        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
//设置是否只定位一次

        mLocationOption.setOnceLocation(false);
//设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);

//设置是否允许模拟位置

        mLocationOption.setMockEnable(false);
//设置定位间隔,单位毫秒
        mLocationOption.setInterval(1 * 30 * 60 * 1000);

//给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
//启动定位

        mLocationClient.startLocation();
    }

    //声明AMapLocationListener监听定位信息
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null result is ignored, and only error code 0 counts as a fix.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    Log.e("", "devgo locatio   定位成功");

//定位成功回调信息，设置相关消息

                    amapLocation.getLocationType();//获取当前定位结果来源

                    amapLocation.getAccuracy();//获取精度信息

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date date = new Date(amapLocation.getTime());

                    df.format(date);//定位时间

                    amapLocation.getAddress();//地址

                    amapLocation.getCountry();//国家信息

                    amapLocation.getProvince();//省信息

                    amapLocation.getCity();//城市信息

                    amapLocation.getDistrict();//城区信息

                    amapLocation.getStreet();//街道信息

                    amapLocation.getStreetNum();//街道门牌号信息

                    amapLocation.getCityCode();//城市编码

                    amapLocation.getAdCode();//地区编码

                    amapLocation.getAoiName();//获取当前定位点的AOI信息
                    // Stores the coordinates that getPartyInfo and the join shortcut read, and
                    // saves the address through SPUtils under "address".
                    JYYApplication.latitude = amapLocation.getLatitude();
                    JYYApplication.longitude = amapLocation.getLongitude();
                    SPUtils.put(getActivity(), "address", amapLocation.getAddress());
                    // Removes the 市 character from the city name, so "北京市" is shown as "北京".
                    txtCity.setText(amapLocation.getCity().replace("市", ""));
                    // Uploads the new position, then posts the stripped city name as
                    // FROM_HOME_TO_ZDF.
                    setUserLocation(JYYApplication.longitude, JYYApplication.latitude);
                    //发送定位成功广播
                    EventBus.getDefault().post(new StringEvent(amapLocation.getCity().replace("市", ""), EventBusMsgType.FROM_HOME_TO_ZDF));
                    Log.e("", "devgo location   " + amapLocation.getAddress() + "   " + amapLocation.getLatitude() + "   " + amapLocation.getLongitude());
                } else {
                    // A non-zero error code is only logged with its error info; stored coordinates
                    // and labels keep their previous values.
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * 上传位置
     */
    private void setUserLocation(double longitude, double laititude) {
        // Parameters come longitude first, matching the call in onLocationChanged. The server
        // reply is only logged.
        Map<String, String> map = new HashMap<>();
        map.put("longitude", "" + longitude);
        map.put("latitude", "" + laititude);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.appserver.example:443/jyyServer/userController/setUserLoaction", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "devgo  setlocation   " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "devgo  setlocation  error   " + ex.getMessage());
            }
        });
    }

    /**
     * Runs only when a user exists. It always asks for page 1 with page size 4, so each refresh
     * replaces the list instead of appending to it.
     */
    private void getAllGreatParties() {
        if (JYYApplication.myself != null) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", "" + JYYApplication.myself.id);
            map.put("token", JYYApplication.myself.token);
            map.put("pageIndex", "1");
            map.put("pageSize", "4");

            HttpUtils.Get("https://www.appserver.example:443/jyyServer/partyController/getAllGreatParty", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "devgo  greatparty   " + result);
                    // Cleared before parsing, so a non-"0" code leaves the list empty once
                    // notified.
                    list.clear();
                    JPListResponse response = JsonUtils.fromJson(result, JPListResponse.class);
                    if ("0".equals(response.code)) {
                        list.addAll(response.result);
                    }
                    // Stops the pull-to-refresh spinner and redraws through the outermost wrapper.
                    refreshLayout.setRefreshing(false);
                    mLoadMoreWrapper.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "devgo  greatparty  error   " + ex.getMessage());
                    // On failure the list keeps its previous contents and only the spinner stops.
                    refreshLayout.setRefreshing(false);
                }
            });
        }

    }

    /**
     * xUtils binds these four top-bar ids to this method. The location icon and the city text both
     * open CityActivity. The state area wraps ret in a new CustomPopwindow and shows it below
     * txtState.
     */
    @Event({R.id.frag_home_image_location, R.id.frag_home_txt_location, R.id.frag_home_linear_state, R.id.frag_home_image_me})
    private void click(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.frag_home_image_location:
                case R.id.frag_home_txt_location:
                    open(new Intent(getActivity(), CityActivity.class));
                    break;
                case R.id.frag_home_linear_state:
                    popupWindow = new CustomPopwindow(getActivity(), ret);
                    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.showAsDropDown(txtState);
                    break;
                case R.id.frag_home_image_me:
                    open(new Intent(getActivity(), MeActivity.class));
                    break;
            }
        }
    }

    /**
     * Serves both the header shortcuts and the popup items, since initHeaderView and initPopView
     * gave both this listener. The join shortcut passes the stored coordinates; the party shortcut
     * passes an empty shopId.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.header_frag_home_linear_join:
                    //入群
                    Intent intentJoin = new Intent(getActivity(), JoinActivity.class);
                    intentJoin.putExtra("latitude", JYYApplication.latitude);
                    intentJoin.putExtra("longitude", JYYApplication.longitude);
                    open(intentJoin);
                    break;
                case R.id.header_frag_home_linear_party:
                    //组局
                    Intent intentZuJu = new Intent(getActivity(), MyCreatedPartyActivity.class);
                    intentZuJu.putExtra("shopId", "");
                    open(intentZuJu);
                    break;
                case R.id.header_frag_home_txt_more:
                    open(new Intent(getActivity(), JPListActivity.class));
                    break;
                case R.id.pop_me_txt_free:
                    state = 1;
                    changeState(state);
                    break;
                case R.id.pop_me_txt_createparty:
                    state = 2;
                    changeState(state);
                    break;
                case R.id.pop_me_txt_busy:
                    state = 3;
                    changeState(state);
                    break;
                case R.id.pop_me_txt_yinsheng:
                    state = 4;
                    changeState(state);
                    break;
            }
        }
    }

    /**
     * Delivered on the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        switch (event.msgType) {
            case EventBusMsgType.ME_TO_HOME_STATE:
                //修改状态成功
                String status = (String) event.msg;
                txtState.setText(status);
                break;
            case EventBusMsgType.FROM_CITY_TO_HOME://城市
                String msg = (String) event.msg;
                txtCity.setText(msg);
                break;
            // The event carries a smack Message. Its fields are copied into a ScrollModel for the
            // click handler, and the notice text uses one of two templates depending on isgrtpty.
            case EventBusMsgType.PUSH_SCROLL_PARTY:
                Message message = (Message) event.msg;
                ScrollModel model = new ScrollModel();
                model.isgrtpty = message.getIsgrtpty();
                model.nickname = message.getNickname();
                model.ptyid = message.getPtyid();
                model.ptyname = message.getPtyname();
                scrollList.add(model);
                String noticeStr;
                if (message.getIsgrtpty() == 1) {
                    noticeStr = message.getNickname() + "发布了精品活动" + message.getPartyname();
                } else {
                    noticeStr = message.getNickname() + "创建了组局" + message.getPartyname();
                }
                // scrollList has already grown by one here. Once noticeList holds more than 10
                // lines, the oldest entry of both lists is dropped before the new line is added;
                // with 11 lines, one is removed and one added, so both lists stay at 11 and remain
                // aligned.
                if (noticeList.size() > 10) {
                    scrollList.remove(0);
                    noticeList.remove(0);
                }
                noticeList.add(noticeStr);
                // Restarts the marquee with the whole updated list.
                marqueeView.startWithList(noticeList);
                break;
        }
    }

    /**
     * Both pull-to-refresh and the initial load in initData come through here.
     */
    @Override
    public void onRefresh() {
        getAllGreatParties();
    }

    /**
     * Opens JPDetailActivity with the tapped item from list under "jpModel", the same key
     * getJPPartyInfo uses.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intentJP = new Intent(getActivity(), JPDetailActivity.class);
        intentJP.putExtra("jpModel", list.get(position));
        open(intentJP);
    }
}
