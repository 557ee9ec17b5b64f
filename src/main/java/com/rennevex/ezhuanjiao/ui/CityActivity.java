/*
 * Lets the user pick a city, either from a searchable indexed list or from two header sections.
 * The full list is read from the bundled cities.json on a worker thread and parsed with Gson. The
 * views are then bound on the UI thread, together with a located-city header and a fixed hot-city
 * header. Only after binding does a one-shot AMap location fill in the located-city entry.
 * Choosing a city with valid coordinates writes them to JYYApplication, posts the city name on
 * EventBus and closes the screen.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.CityAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.models.CityEntity;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.indexablelistview.IndexEntity;
import me.yokeyword.indexablelistview.IndexHeaderEntity;
import me.yokeyword.indexablelistview.IndexableStickyListView;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_city)
public class CityActivity extends BaseActivity implements IndexableStickyListView.OnItemContentClickListener {

    @ViewInject(R.id.act_city_list)
    private IndexableStickyListView indexableStickyListView;
    private CityAdapter adapter;
    private List<CityEntity> mCities;
    @ViewInject(R.id.act_city_searchview)
    private SearchView mSearchView;
    /**
     * Placeholder row in the located-city header. It is created on the UI thread before the
     * location request starts, and the location callback then overwrites its name, coordinates and
     * code.
     */
    private CityEntity gpsEntity;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("切换城市");
        initData();
    }

    private void initData() {
        adapter = new CityAdapter(this);
        indexableStickyListView.setAdapter(adapter);
        initCities();
    }

    /**
     * Reading and parsing run off the UI thread. Only the runnable passed to runOnUiThread touches
     * views.
     */
    private void initCities() {
        mCities = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is=getAssets().open("cities.json");
                    InputStreamReader isr=new InputStreamReader(is,"UTF-8");
                    BufferedReader bfr=new BufferedReader(isr);
                    String cityJson="";
                    String in = null;
                    // The lines are joined with no separator, which still leaves the JSON intact
                    // for Gson.
                    while((in=bfr.readLine())!=null){
                        cityJson+=in;
                    }
                    is.close();
                    isr.close();
                    bfr.close();

                    Gson gson = new Gson();
                    List<CityEntity> cityEntities = gson.fromJson(cityJson, new TypeToken<List<CityEntity>>() {
                    }.getType());
                    // mCities is filled on the worker thread before runOnUiThread is posted, so it
                    // is complete when the UI code binds it.
                    mCities.addAll(cityEntities);//全部城市

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // GPS
                            ArrayList<CityEntity> gpsIndexEntityList = new ArrayList<>();
                            gpsEntity = new CityEntity();
                            gpsEntity.setName("定位中...");
                            gpsIndexEntityList.add(gpsEntity);
                            // The header is indexed by its first argument and titled by its
                            // second. The placeholder shows until a location arrives.
                            IndexHeaderEntity<CityEntity> gpsHeader = new IndexHeaderEntity<CityEntity>("定", "自动定位", gpsIndexEntityList);

                            // 热门城市
                            IndexHeaderEntity<CityEntity> hotHeader = getHotCity();

                            // The list order is: located-city header, then hot cities, then every
                            // city from the file.
                            indexableStickyListView.bindDatas(mCities,gpsHeader,hotHeader);
                            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String query) {
                                    // Returning false leaves submit handling to the SearchView.
                                    // Filtering already happens on every text change.
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String newText) {
                                    // Filters the indexed list on each keystroke, including when
                                    // the text is cleared.
                                    indexableStickyListView.searchTextChange(newText);
                                    return true;
                                }
                            });

                            // set item/title click listener
                            indexableStickyListView.setOnItemContentClickListener(new IndexableStickyListView.OnItemContentClickListener() {
                                @Override
                                public void onItemClick(View v, IndexEntity indexEntity) {
                                    CityEntity cityEntity = (CityEntity) indexEntity;
                                    // latlng is "lat,lng", latitude first, the opposite order from
                                    // the location parameter the fragments build. E.g.
                                    // "30.27299,120.15509" gives latitude 30.27299. Entries that
                                    // do not split into exactly two parts, or have none yet (the
                                    // placeholder before a fix), are ignored, and the screen stays
                                    // open.
                                    String[] arr = cityEntity.latlng == null ? new String[0] : cityEntity.latlng.split(",");
                                    if(arr.length ==2){
                                        // After a successful split, arr[0] is the latitude and
                                        // arr[1] the longitude. A non-numeric part throws
                                        // NumberFormatException.
                                        JYYApplication.latitude = Double.parseDouble(arr[0]);
                                        JYYApplication.longitude = Double.parseDouble(arr[1]);
                                        Log.e("", "plcgo  lat = " + JYYApplication.latitude + "   lng = " + JYYApplication.longitude);
                                        // Every "市" is removed from the name before posting, so
                                        // "杭州市" is posted as "杭州".
                                        EventBus.getDefault().post(new StringEvent(cityEntity.getName().replace("市", ""), EventBusMsgType.FROM_CITY_TO_HOME));
                                        close();
                                    }
                                }
                            });
                            indexableStickyListView.setOnItemTitleClickListener(new IndexableStickyListView.OnItemTitleClickListener() {
                                @Override
                                public void onItemClick(View v, String title) {
                                }
                            });

                            // Started only here, after gpsEntity exists, because the location
                            // callback writes into it.
                            initLocation();
                        }
                    });
                } catch (IOException e) {
                    // On a read failure nothing is bound, no click or search listener is set, and
                    // the location request never starts.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Builds the hot-city header from a fixed list of four cities. Their latlng strings use the
     * same "lat,lng" form that the click handler parses.
     */
    private IndexHeaderEntity<CityEntity> getHotCity() {
        IndexHeaderEntity<CityEntity> hotHeader = new IndexHeaderEntity<CityEntity>();
        ArrayList<CityEntity> hotIndexEntityList = new ArrayList<>();
        CityEntity hotEntity = new CityEntity();
        hotEntity.setName("杭州市");
        hotEntity.no = "330200";
        hotEntity.latlng = "30.27299,120.15509";
        hotIndexEntityList.add(hotEntity);
        CityEntity hotEntity1 = new CityEntity();
        hotEntity1.setName("北京市");
        hotEntity1.no = "110000";
        hotEntity1.latlng = "39.90364,116.4121";
        hotIndexEntityList.add(hotEntity1);
        CityEntity hotEntity2 = new CityEntity();
        hotEntity2.setName("上海市");
        hotEntity2.no = "310000";
        hotEntity2.latlng = "31.23065,121.47451";
        hotIndexEntityList.add(hotEntity2);
        CityEntity hotEntity3 = new CityEntity();
        hotEntity3.setName("广州市");
        hotEntity3.no = "440100";
        hotEntity3.latlng = "23.1287,113.26525";
        hotIndexEntityList.add(hotEntity3);
        hotHeader.setHeaderTitle("热门城市");
        hotHeader.setIndex("热");
        hotHeader.setHeaderList(hotIndexEntityList);
        return hotHeader;
    }

    @Override
    public void onItemClick(View v, IndexEntity indexEntity) {

    }

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        // Receives the location result on the client set up in initLocation.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // An error code of 0 counts as a successful fix. Any other code is only logged,
                // and the placeholder keeps its text.
                if (amapLocation.getErrorCode() == 0) {
//可在其中解析amapLocation获取相应内容。
                    Log.e("","plcgo locatio   定位成功");
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果
                    amapLocation.getLatitude();//获取纬度
                    amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(amapLocation.getTime());
                    df.format(date);//定位时间
                    amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                    amapLocation.getCountry();//国家信息
                    amapLocation.getProvince();//省信息
                    amapLocation.getCity();//城市信息
                    amapLocation.getDistrict();//城区信息
                    amapLocation.getStreet();//街道信息
                    amapLocation.getStreetNum();//街道门牌号信息
                    amapLocation.getCityCode();//城市编码
                    amapLocation.getAdCode();//地区编码
                    amapLocation.getAoiName();//获取当前定位点的AOI信息

                    // Fills the placeholder in place and notifies the adapter so the header row
                    // redraws. Latitude 30.27299 and longitude 120.15509 give
                    // "30.27299,120.15509", which the click handler splits back into its two
                    // values.
                    gpsEntity.setName(amapLocation.getCity());
                    gpsEntity.latlng = amapLocation.getLatitude() + "," +amapLocation.getLongitude();
                    gpsEntity.no = amapLocation.getAdCode();
                    adapter.notifyDataSetChanged();

                    Log.e("", "plcgo location   " + amapLocation.getAddress() + "   " + amapLocation.getLatitude() + "   " + amapLocation.getLongitude());
                } else {
//定位失败
                    Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
    /**
     * Built and applied inside initLocation before startLocation is called.
     */
    public AMapLocationClientOption mLocationOption = null;
    private void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Address lookup is turned on so that getCity returns the name used for the placeholder.
        mLocationOption.setNeedAddress(true);
        // Asks for a single fix rather than continuous updates, and turns mock locations off.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        // Must come after both the listener and the options are set, so that the result reaches
        // mLocationListener with these settings.
        mLocationClient.startLocation();
    }
}
