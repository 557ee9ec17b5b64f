/*
 * Runs a home screen fragment that shows a paged list of featured parties. Above the list sits a
 * header with an image banner, a horizontal strip of recommended users and shortcut buttons, and
 * the screen also has a scrolling notice bar and a status picker. onViewCreated starts continuous
 * location updates and then builds the adapters. onRefresh resets pageIndex to 1 and reloads page
 * one plus the recommendations, while onLoadMore advances pageIndex and appends the next page.
 * Each good location fix stores coordinates in JYYApplication statics, shows the city and uploads
 * the position, and a successful upload triggers another refresh. EventBus events update the list,
 * status text, city and notice bar between registration in onViewCreated and unregistration in
 * onDestroyView.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.HomeRecommendAdapter;
import com.rennevex.ezhuanjiao.adapter.HomeRecyclerAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.ImgCarouserlResponse;
import com.rennevex.ezhuanjiao.httpResponse.JPListResponse;
import com.rennevex.ezhuanjiao.httpResponse.JPPartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.RecommendResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.httpResponse.ScrollResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.ImageCarousel;
import com.rennevex.ezhuanjiao.models.JPModel;
import com.rennevex.ezhuanjiao.models.PartyPeople;
import com.rennevex.ezhuanjiao.models.RecommendModel;
import com.rennevex.ezhuanjiao.models.ScrollBean;
import com.rennevex.ezhuanjiao.models.ScrollModel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CustomPopwindow;
import com.rennevex.ezhuanjiao.views.MarqueeView;
import com.github.valnetro.LoopViewPagerLayout;
import com.github.valnetro.listener.OnBannerItemClickListener;
import com.github.valnetro.loader.OnDefaultImageViewLoader;
import com.github.valnetro.modle.BannerInfo;
import com.github.valnetro.modle.IndicatorLocation;
import com.github.valnetro.modle.LoopStyle;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;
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
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_home1)
public class HomeFragment1 extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, OnBannerItemClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {
    /**
     * Shows the city name without the city suffix character. It is set from a location fix or from
     * a FROM_CITY_TO_HOME event.
     */
    @ViewInject(R.id.frag_home_txt_location)
    private TextView txtCity;

    /**
     * Shows the user's status label. It is filled from the cached profile in initData and from
     * ME_TO_HOME_STATE events.
     */
    @ViewInject(R.id.frag_home_txt_state)
    private TextView txtState;

    /**
     * Main list. Its pull-to-refresh and load-more gestures call onRefresh and onLoadMore, which
     * are registered in initData.
     */
    @ViewInject(R.id.frag_home_recycler)
    private PullLoadMoreRecyclerView recyclerView;

    @ViewInject(R.id.frag_home_toolbar)
    private RelativeLayout relativeTitleBar;

    // 延时刷新滚动公告
    Handler handler = new Handler();
    /**
     * Runs getScrollData once. initData posts it with a five-minute delay and nothing in this
     * class posts it again, so each view creation refetches the notices at most one extra time.
     */
    Runnable runnable =new Runnable(){
        @Override
        public void run() {
            getScrollData();
        }
    };

    private View headerView;
    private View ret;
    private LoopViewPagerLayout loopView;
    /**
     * Banner entries built from the server response. imageCycleData appends to this list without
     * clearing it.
     */
    private ArrayList<BannerInfo> bannerList;
    /**
     * Featured party models backing HomeRecyclerAdapter. The list is mutated in place by paging,
     * onItemClick lookups and the JOIN_JP_BACK handler, so the adapter always sees the same
     * instance.
     */
    private List<JPModel> list;
    private HomeRecyclerAdapter adapter;
    private LoadMoreWrapper mLoadMoreWrapper;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private CustomPopwindow popupWindow;
    /**
     * One-based page number sent as pageIndex. The response callback reads it when the reply
     * arrives to decide between replacing and appending.
     */
    private int pageIndex = 1;
    /**
     * Page size sent to the server. Each page request asks for six parties.
     */
    private int pageCount = 6;
    /**
     * City name without its suffix, from a location fix or the city picker. It is passed to
     * ZDFActivity when the party shortcut is tapped.
     */
    private String city = "";
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    //声明mLocationClient对象
    public AMapLocationClient mLocationClient = null;
    /**
     * Kept index-aligned with noticeList, so a marquee click position maps straight to the id of
     * the party behind that notice.
     */
    private List<ScrollBean> scrollList = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribes onEvent for the fragment's view lifetime. The matching unregister is in
        // onDestroyView.
        EventBus.getDefault().register(this);
        // Location starts first. The refresh chain it can trigger relies on list and
        // mLoadMoreWrapper, which initData creates during this same call.
        initLocation();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the location client created in initLocation.
        mLocationClient.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {

        // Overwrites the layout's default status text only when a non-empty status is cached on
        // the current user.
        if (JYYApplication.myself != null && !"".equals(JYYApplication.myself.userstate))
            txtState.setText(JYYApplication.myself.userstate);

        list = new ArrayList<>();
        adapter = new HomeRecyclerAdapter(getActivity(), list);
        recyclerView.setLinearLayout();
        recyclerView.setOnPullLoadMoreListener(this);
        // Adapters are chained: HomeRecyclerAdapter is wrapped by a header wrapper, and that is
        // wrapped by a load-more wrapper. Only the outermost wrapper is set on the recycler.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        // Must run before addHeaderView and before the recommend strip setup below, because it
        // assigns headerView and recyclerRecommend.
        initHeaderView();
        mHeaderAndFooterWrapper.addHeaderView(headerView);
        mLoadMoreWrapper = new LoadMoreWrapper<>(mHeaderAndFooterWrapper);
        recyclerView.setAdapter(mLoadMoreWrapper);
        adapter.setOnItemClickListener(this);
        // Inflates the status popup content once. Every popup created later in click reuses this
        // view.
        initPopView();
        // Created here, before getScrollData at the end of this method, whose callback clears and
        // refills it.
        noticeList = new ArrayList<>();
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                // The marquee position indexes scrollList, whose order matches noticeList. The
                // party id is turned into a string for the request.
                getJPPartyInfo(scrollList.get(position).id+"");
            }
        });
        recommendList = new ArrayList<>();
        // The recommend strip lives inside the header and scrolls horizontally through its own
        // layout manager.
        recommendAdapter = new HomeRecommendAdapter(getActivity(), recommendList);
        recyclerRecommend.setAdapter(recommendAdapter);
        LinearLayoutManager  layoutManager  = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerRecommend.setLayoutManager(layoutManager);
        recommendAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                // Opens the tapped recommended user's page, passing only the userId.
                intent.putExtra("userId", recommendList.get(position).userId);
                open(intent);
            }
        });
        // Initial load of party page 1 and recommendations, then the notice bar. The notice bar is
        // scheduled to reload once more after 5 * 60 * 1000 = 300000 ms.
        onRefresh();
        getScrollData();
        handler.postDelayed(runnable, 5 * 60 * 1000);
    }

    private void initHeaderView() {
        // Inflated with no parent because the header wrapper, not a container, places this view.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_frag_home_recycler1, null);
        loopView = (LoopViewPagerLayout) headerView.findViewById(R.id.header_frag_home_loopview);
        headerView.findViewById(R.id.header_frag_home_linear_join).setOnClickListener(this);
        headerView.findViewById(R.id.header_frag_home_linear_party).setOnClickListener(this);
        headerView.findViewById(R.id.header_frag_home_txt_more).setOnClickListener(this);
        headerView.findViewById(R.id.header_frag_home_linear_radar).setOnClickListener(this);
        headerView.findViewById(R.id.header_frag_home_image_more).setOnClickListener(this);
        recyclerRecommend = (RecyclerView) headerView.findViewById(R.id.frag_home_recycler_recommend);
        // Sets up the banner carousel before initializeData. Image loading for each slide is
        // delegated to Glide, with a loading placeholder and a fallback image on error.
        loopView.setLoop_ms(2000);
        loopView.setLoop_duration(1000);
        loopView.setLoop_style(LoopStyle.Empty);
        loopView.setIndicatorLocation(IndicatorLocation.Center);
        loopView.initializeData(getActivity());
        bannerList = new ArrayList<>();
        loopView.setOnLoadImageViewListener(new OnDefaultImageViewLoader() {
            @Override
            public void onLoadImageView(ImageView view, Object url) {
                Glide.with(getActivity())
                        .load(url).placeholder(R.drawable.loading)
                        .error(R.mipmap.ic_zdf_detail).centerCrop()
                        .dontAnimate().into(view);
            }
        });
        loopView.setOnBannerItemClickListener(this);
        // Starts the banner request. The carousel has no data until the response arrives.
        imageCycleData();
    }

    private void imageCycleData() {
        // Sends the shared request parameters from JYYApplication.getMap().
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/hpAdsController/getList", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo----image banner-------> " + result);

                ImgCarouserlResponse response = JsonUtils.fromJson(result, ImgCarouserlResponse.class);
                List<ImageCarousel> list = response.result;
                // Each ImageCarousel becomes a BannerInfo with its url as the image and its shopid
                // text as the title. onBannerClick parses that title back, so shopid 12 becomes
                // "12" here and 12 again on click.
                for (int i = 0; i < list.size(); i++) {
                    BannerInfo info = new BannerInfo(list.get(i).url, list.get(i).shopid + "");
                    bannerList.add(info);
                }
                // Hands the accumulated list to the carousel.
                loopView.setLoopData(bannerList);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo -image error--- >  " + ex.getMessage());
            }
        });
    }

    /**
     * Loads one party by id, sending the last known coordinates and the user's credentials. It
     * expects JYYApplication.myself to be set.
     */
    private void getPartyInfo(String partyId) {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyId);
        map.put("lng", "" + JYYApplication.longitude);
        map.put("lat", "" + JYYApplication.latitude);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
                // Only code "0" counts as success and opens PartyDetailActivity with the parsed
                // party. Other codes do nothing visible.
                if ("0".equals(response.code)) {
                    Intent intent = new Intent(getActivity(), PartyDetailActivity.class);
                    intent.putExtra("myParty", response.result);
                    open(intent);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo----partyid-------> " + ex.getMessage());
            }
        });
    }

    @ViewInject(R.id.frag_home_marqueeView)
    private MarqueeView marqueeView;
    /**
     * Notice texts shown by the marquee, one per entry of scrollList.
     */
    private List<String> noticeList;

    /**
     * Fetches the notice list with no parameters.
     */
    private void getScrollData() {
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/partyController/getGreatPartyNotice", null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo============scroll data   " + result);
                ScrollResponse response = JsonUtils.fromJson(result, ScrollResponse.class);
                // A null or empty result keeps the notices already shown.
                if (response != null && response.result.size() > 0) {
                    // Replaces scrollList and rebuilds noticeList from its names in the same
                    // order, keeping the two lists aligned for click lookups.
                    scrollList = response.result;
                    // 公告文字与 scrollList 一一对应
                    noticeList.clear();
                    for (int i = 0; i < scrollList.size(); i++) {
                        noticeList.add(scrollList.get(i).name);
                    }
                    // Restarts the marquee with the full rebuilt list.
                    marqueeView.startWithList(noticeList);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo----partyid-------> " + ex.getMessage());
            }
        });
    }

    /**
     * Loads one featured party by id. On code "0" it opens JPDetailActivity with the parsed model,
     * so the detail screen receives fresh data rather than a list entry.
     */
    private void getJPPartyInfo(String partyId) {
        Map<String, String> map = new HashMap<>();
        map.put("greatPartyId", partyId);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/partyController/getGreatPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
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
                Log.e("", "plcgo----error  jppartydetail-------> " + ex.getMessage());
            }
        });
    }

    /**
     * Always requests the first page of ten recommended users. No paging is done for this strip.
     */
    private void getRecommendPeople() {
        Map<String, String> map = new HashMap<>();
        map.put("pageSize", "10");
        map.put("pageNo", "1");
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/adminRecommendTalentController/getRecommendTalentList", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                RecommendResponse response = JsonUtils.fromJson(result, RecommendResponse.class);
                // A non-null result replaces the strip's contents, even when empty. A null result
                // leaves the previous users in place.
                if (response.result != null) {
                    recommendList.clear();
                    recommendList.addAll(response.result);
                    recommendAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo----recommend people-------> " + ex.getMessage());
            }
        });
    }

    /**
     * Wires the four status options in the popup to onClick, which maps them to state codes 1 to
     * 4.
     */
    private void initPopView() {
        ret = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_set_state, null);
        ret.findViewById(R.id.pop_me_txt_free).setOnClickListener(this);
        ret.findViewById(R.id.pop_me_txt_createparty).setOnClickListener(this);
        ret.findViewById(R.id.pop_me_txt_busy).setOnClickListener(this);
        ret.findViewById(R.id.pop_me_txt_yinsheng).setOnClickListener(this);
    }

    /**
     * Posts the chosen state code. On code "0" it turns the code into a display label, caches it
     * on the current user and broadcasts it. State 2 then opens CreatePartyActivity and state 1
     * opens JoinActivity. For example, state 3 only updates the label.
     */
    private void changeState(int state) {
        Map<String, String> map = new HashMap<>();
        map.put("stateId", "" + state);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.app-server.example:443/jyyServer/userController/setUserState", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Response response = JsonUtils.fromJson(result, Response.class);
                if ("0".equals(response.code)) {
                    String userstate = null;
                    // Any code outside 1 to 4 leaves userstate null.
                    switch (state) {
                        case 1:
                            userstate = "在家里";
                            break;
                        case 2:
                            userstate = "在聚会";
                            break;
                        case 3:
                            userstate = "在工作";
                            break;
                        case 4:
                            userstate = "隐身";
                            break;
                    }
                    JYYApplication.myself.userstate = userstate;
                    // This fragment subscribes to ME_TO_HOME_STATE itself, so this post is what
                    // updates txtState here.
                    EventBus.getDefault().post(new StringEvent(userstate, EventBusMsgType.ME_TO_HOME_STATE));
                    if(state == 2)
                        open(new Intent(getActivity(),CreatePartyActivity.class));
                    else if(state == 1)
                        open(new Intent(getActivity(),JoinActivity.class));
                } else
                    ToastUtils.showShortToast(getActivity(), "修改状态失败");
                // The popup is closed and the dimmed background restored whether the server
                // accepted the change or not. onError does the same.
                popupWindow.dismiss();
                popupWindow.backgroundAlpha(getActivity(), 1.0f);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                popupWindow.dismiss();
                popupWindow.backgroundAlpha(getActivity(), 1.0f);
            }
        });
    }

    /**
     * Configures continuous high-accuracy location with address lookup and mock locations
     * disabled. Fixes come every 30 * 60 * 1000 = 1800000 ms, thirty minutes.
     */
    private void initLocation() {
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //返回地址信息
        mLocationOption.setNeedAddress(true);
        //持续定位，不只获取一次定位结果
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(30 * 60 * 1000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Handles each location result. Error code 0 is a usable fix; any other code is only logged
     * with its code and info.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    Log.e("", "plcgo locatio   定位成功");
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
                    // The coordinates are stored as app-wide statics. The join shortcut, party
                    // lookups and setUserLocation all read them from there.
                    JYYApplication.latitude = amapLocation.getLatitude();
                    JYYApplication.longitude = amapLocation.getLongitude();
                    // Persists the full address through SPUtils under the key address.
                    SPUtils.put(getActivity(), "address", amapLocation.getAddress());
                    // Removes every city suffix character from the city name; for example, "杭州市"
                    // becomes "杭州".
                    city = amapLocation.getCity().replace("市", "");
                    txtCity.setText(city);
                    setUserLocation(JYYApplication.longitude, JYYApplication.latitude);
                    // Broadcasts the same suffix-free city name under FROM_HOME_TO_ZDF.
                    EventBus.getDefault().post(new StringEvent(amapLocation.getCity().replace("市", ""), EventBusMsgType.FROM_HOME_TO_ZDF));
                    Log.e("", "plcgo location   " + amapLocation.getAddress() + "   " + amapLocation.getLatitude() + "   " + amapLocation.getLongitude());
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
    /**
     * Uploads coordinates for the logged-in user and returns early when there is none. A
     * successful upload calls onRefresh, so every location fix and every city change reloads party
     * page 1 and the recommendations.
     */
    private void setUserLocation(double longitude, double latitude) {
        Log.e("", "plcgo setlocation longitude = " + longitude + "   latitude = " + latitude);
        if (JYYApplication.myself == null)
            return;
        Map<String, String> map = new HashMap<>();
        map.put("longitude", "" + longitude);
        map.put("latitude", "" + latitude);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/userController/setUserLoaction", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  setlocation   " + result);
               onRefresh();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  setlocation  error   " + ex.getMessage());
            }
        });
    }

    /**
     * Requests one page of featured parties. Nothing is sent when no user is logged in.
     */
    private void getAllGreatParties() {
        if (JYYApplication.myself != null) {
            Map<String, String> map = new HashMap<>();
            map.put("userId", JYYApplication.myself.id + "");
            map.put("token", JYYApplication.myself.token);
            map.put("pageIndex", pageIndex + "");
            map.put("pageSize", pageCount + "");

            HttpUtils.Get("https://www.app-server.example:443/jyyServer/partyController/getAllGreatParty", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "plcgo  greatparty   " + result);
                    JPListResponse response = JsonUtils.fromJson(result, JPListResponse.class);

                    if ("0".equals(response.code)) {
                        // pageIndex is read when the reply arrives. Page 1 replaces the list and
                        // later pages append; for example, a refresh fills up to 6 items, and the
                        // next load-more asks for page 2 and appends after them.
                        if (pageIndex == 1) {
                            list.clear();
                            list.addAll(response.result);
                        } else if (pageIndex > 1)
                            list.addAll(response.result);
                    } else {
                        // A non-"0" reply empties the list only on page 1. On later pages the
                        // loaded items stay and pageIndex keeps its incremented value.
                        if (pageIndex == 1) {
                            list.clear();
                        }
                    }
                    // The outermost wrapper is notified so header and load-more positions are
                    // recomputed along with the data.
                    mLoadMoreWrapper.notifyDataSetChanged();
                    // Ends the pull or load indicator. onError does the same.
                    recyclerView.setPullLoadMoreCompleted();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "plcgo  greatparty  error   " + ex.getMessage());
                    recyclerView.setPullLoadMoreCompleted();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner auto-scroll runs only while the fragment is started and stops again in
        // onStop.
        loopView.startLoop();
    }

    @Override
    public void onStop() {
        super.onStop();
        loopView.stopLoop();
    }

    /**
     * Binds clicks on the location icon, location text and status area. Location opens the city
     * picker. Status builds a new popup around the shared ret view, dropping below txtState offset
     * by 7 dp converted to pixels.
     */
    @Event({R.id.frag_home_image_location, R.id.frag_home_txt_location, R.id.frag_home_linear_state})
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
                    popupWindow.showAsDropDown(txtState, 0, DensityUtil.dip2px(7));
                    break;
            }
        }
    }

    /**
     * Handles the header shortcuts and the four status options from the popup.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.header_frag_home_linear_join:
                    Intent intentJoin = new Intent(getActivity(), JoinActivity.class);
                    // Passes the last stored coordinates to the join screen.
                    intentJoin.putExtra("latitude", JYYApplication.latitude);
                    intentJoin.putExtra("longitude", JYYApplication.longitude);
                    open(intentJoin);
                    break;
                case R.id.header_frag_home_linear_party:
                    Intent intentZuJu = new Intent(getActivity(), ZDFActivity.class);
                    intentZuJu.putExtra("city", city);
                    open(intentZuJu);
                    break;
                case R.id.header_frag_home_txt_more:
                case R.id.header_frag_home_image_more:
                    open(new Intent(getActivity(), JPListActivity.class));
                    break;
                case R.id.header_frag_home_linear_radar:
                    open(new Intent(getActivity(),RadarScanActivity.class));
                    break;
                // Each popup option stores its code in state and sends it. The codes 1 to 4 match
                // the label switch in changeState.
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
     * Last status code chosen from the popup. It is only written in onClick.
     */
    private int state;

    /**
     * Delivered on the main thread, so the view updates below can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        switch (event.msgType) {
            case EventBusMsgType.JOIN_JP_BACK://自己加入精品活动后，将自己加入参与者列表
                // Finds the first party whose partyId equals the event's id, appends the current
                // user as a participant and stops.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).partyId == ((int) event.msg)) {
                        PartyPeople people = new PartyPeople();
                        people.userId = JYYApplication.myself.id;
                        people.userName = JYYApplication.myself.nickname;
                        people.userHeadImgUrl = JYYApplication.myself.headImgUrl;
                        list.get(i).partyPeople.add(people);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case EventBusMsgType.ME_TO_HOME_STATE:
                txtState.setText((String) event.msg);
                break;
            case EventBusMsgType.FROM_CITY_TO_HOME:
                city = (String) event.msg;
                txtCity.setText(city);
               // Re-uploads the stored coordinates after a city pick. Success then refreshes the
               // list through onRefresh.
               setUserLocation(JYYApplication.longitude, JYYApplication.latitude);
                break;
            case EventBusMsgType.PUSH_SCROLL_PARTY:
                // A pushed party announcement becomes a new notice line.
                Message message = (Message) event.msg;
                ScrollModel model = new ScrollModel();
                model.isgrtpty = message.getIsgrtpty();
                model.nickname = message.getNickname();
                model.ptyid = message.getPtyid();
                model.ptyname = message.getPtyname();
                String noticeStr;
                // An isgrtpty of 1 uses the featured-party wording. Any other value uses the
                // created-group wording.
                if (message.getIsgrtpty() == 1) {
                    noticeStr = message.getNickname() + "发布了精品活动"+message.getPartyname();
                } else {
                    noticeStr = message.getNickname() + "创建了组局"+message.getPartyname();
                }
                // Once more than 10 notices exist, the oldest entry is dropped from both lists
                // before adding. With 11 entries one is removed and one added, so the bar settles
                // at 11 notices.
                if (noticeList.size() > 10) {
                    scrollList.remove(0);
                    noticeList.remove(0);
                }
                Log.e("","plcgo -------------- scroll  "+noticeStr);
                ScrollBean bean = new ScrollBean();
                bean.id = message.getPtyid();
                bean.name = noticeStr;
                // Both lists append the same entry in the same order, keeping marquee positions
                // matched to party ids.
                scrollList.add(bean);
                noticeList.add(noticeStr);
                marqueeView.startWithList(noticeList);
                break;
        }
    }

    private HomeRecommendAdapter recommendAdapter;
    private List<RecommendModel> recommendList;
    private RecyclerView recyclerRecommend;

    /**
     * Pull-to-refresh and every successful location upload land here. It restarts paging at 1 and
     * reloads the recommendations too.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        getAllGreatParties();
        getRecommendPeople();
    }

    /**
     * Advances the page before requesting it, so the reply appends the new page to the list.
     */
    @Override
    public void onLoadMore() {
        pageIndex++;
        getAllGreatParties();
    }

    /**
     * The position from HomeRecyclerAdapter indexes list directly. The stored model is passed to
     * JPDetailActivity without a new request.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intentJP = new Intent(getActivity(), JPDetailActivity.class);
        intentJP.putExtra("jpModel", list.get(position));
        open(intentJP);
    }

    /**
     * The banner title holds the shop id text set in imageCycleData. It is parsed back to an int
     * for ZDFListDetailActivity.
     */
    @Override
    public void onBannerClick(int index, ArrayList<BannerInfo> banner) {
        Log.e("", "plcgo index = " + index + "  id = " + banner.get(index).title);
        Intent intent = new Intent(getActivity(), ZDFListDetailActivity.class);
        intent.putExtra("shopId", Integer.parseInt(banner.get(index).title));
        open(intent);
    }
}
