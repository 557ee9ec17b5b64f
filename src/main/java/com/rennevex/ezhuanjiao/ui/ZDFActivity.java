/*
 * Start screen for finding shops: an eight-cell category grid, a search box, a city label and a
 * banner carousel of recommended partner shops. Category labels and icons are built locally as two
 * parallel lists. A tapped cell's position plus one goes to the shop list screen as "type". The
 * banner is filled asynchronously by recommendShop, which stores each shop id as the banner title
 * string so onBannerClick can parse it back. The city label is set from the launching intent and
 * later from EventBus messages; the activity registers in initView and unregisters in onDestroy.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.ZDFRecyclerAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.ImgCarouserlResponse;
import com.rennevex.ezhuanjiao.httpResponse.RecommendShopResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.ImageCarousel;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.github.valnetro.LoopViewPagerLayout;
import com.github.valnetro.listener.OnBannerItemClickListener;
import com.github.valnetro.loader.OnDefaultImageViewLoader;
import com.github.valnetro.modle.BannerInfo;
import com.github.valnetro.modle.IndicatorLocation;
import com.github.valnetro.modle.LoopStyle;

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

@ContentView(R.layout.activity_zdf)
public class ZDFActivity extends BaseActivity implements OnItemClickListener, TextView.OnEditorActionListener, OnBannerItemClickListener {
    @ViewInject(R.id.act_zdf_loopview)
    private LoopViewPagerLayout loopView;
    private ZDFRecyclerAdapter adapter;
    /**
     * Category labels; entry i is the caption for icon i in imageList.
     */
    private List<String> list;
    @ViewInject(R.id.act_zdf_recycler)
    private RecyclerView recyclerView;
    /**
     * Drawable resource ids, matched by index to the labels in list.
     */
    private List<Integer> imageList;
    @ViewInject(R.id.act_zdf_edit_search)
    private EditText editSearch;
    @ViewInject(R.id.act_zdf_txt_location)
    private TextView txtCity;
    private String city = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        city = getIntent().getStringExtra("city");
        // The label is replaced only when the extra is not the empty string; otherwise the
        // layout's own text stays.
        if (!"".equals(city)) {
            txtCity.setText(city);
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // Must run before the adapter is built, because it assigns list and imageList.
        getRecyclerData();
        adapter = new ZDFRecyclerAdapter(this, list, imageList);
        recyclerView.setAdapter(adapter);
        // With 4 columns, the eight categories form two rows of four.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter.setOnItemClickListener(this);
        imageCycleData();
        editSearch.setOnEditorActionListener(this);
        // The banner advances every 2000 ms, and each slide transition takes 1000 ms.
        loopView.setLoop_ms(2000);
        loopView.setLoop_duration(1000);
        loopView.setLoop_style(LoopStyle.Empty);
        loopView.setIndicatorLocation(IndicatorLocation.Center);
        //初始化数据
        loopView.initializeData(this);
        // Each banner item is loaded with Glide from the object stored in its BannerInfo (a shop
        // head URL), showing a loading placeholder and a fallback image on error, center-cropped.
        loopView.setOnLoadImageViewListener(new OnDefaultImageViewLoader() {
            @Override
            public void onLoadImageView(ImageView view, Object object) {
                //使用Glide加载轮播图片
                Glide.with(ZDFActivity.this).load(object).placeholder(R.drawable.loading).error(R.mipmap.ic_zdf_detail).dontAnimate().centerCrop().into(view);
            }
        });
        // Listener and loader are attached before recommendShop supplies data, so the first loaded
        // banners already use them.
        loopView.setOnBannerItemClickListener(this);
        recommendShop();
    }

    private void getRecyclerData() {
        list = new ArrayList<>();
        list.add("美食");
        list.add("电影");
        list.add("酒吧");
        list.add("咖啡厅");
        list.add("KTV");
        list.add("会所");
        list.add("购物中心");
        list.add("户外");
        imageList = new ArrayList<>();
        imageList.add(R.mipmap.z_meishi);
        imageList.add(R.mipmap.z_dianying);
        imageList.add(R.mipmap.z_jiuba);
        imageList.add(R.mipmap.z_cofei);
        imageList.add(R.mipmap.z_ktv);
        imageList.add(R.mipmap.z_huwai);
        imageList.add(R.mipmap.z_gouwu);
        imageList.add(R.mipmap.z_huwai);

    }

    private void getAllShopType() {
        // Posts the app's common parameter map and only logs the reply or the error.
        HttpUtils.Post("https://www.shop.example:443/appServer/shopController/getShopType", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo -- shoptype -- >  " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo -shoptype error--- >  " + ex.getMessage());
            }
        });
    }

    private void recommendShop() {
        // With no logged-in user no request is made and the banner stays empty.
        if (JYYApplication.myself == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        // Asks for page 0 with 8 rows, so at most eight shops become banners.
        map.put("page", "0");
        map.put("rows", "8");
        HttpUtils.Get("https://www.shop.example:443/appServer/shopController/getParterShop", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo -- recommend shop -- >  " + result);
                RecommendShopResponse response = JSON.parseObject(result, RecommendShopResponse.class);
                if ("0".equals(response.code)) {
                    ArrayList<BannerInfo> infoList = new ArrayList<>();
                    for (int i = 0; i < response.result.size(); i++) {
                        // The title carries the shop id as text, for example id 42 becomes "42",
                        // which onBannerClick turns back into an int.
                        BannerInfo info = new BannerInfo<String>(response.result.get(i).shopHeadUrl, "" + response.result.get(i).id);
                        infoList.add(info);
                    }
                    // The banner data is replaced and looping starts only when the code is "0";
                    // other codes leave the banner as it was.
                    loopView.setLoopData(infoList);
                    loopView.startLoop();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo -shoptype error--- >  " + ex.getMessage());
            }
        });
    }

    private void imageCycleData() {
        // Fetches the ad list and copies each entry's url into an array sized to the response.
        HttpUtils.Get("https://www.shop.example:443/appServer/hpAdsController/getList", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ImgCarouserlResponse response = JsonUtils.fromJson(result, ImgCarouserlResponse.class);
                List<ImageCarousel> list = response.result;
                Log.e("", "plcgo -- image -- >  " + list.size());
                String[] imgUrl = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    imgUrl[i] = list.get(i).url;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo -image error--- >  " + ex.getMessage());
            }
        });
    }

    private void search() {
        // The text is trimmed, so a box holding only spaces counts as empty and shows the prompt.
        String str = editSearch.getText().toString().trim();
        if ("".equals(str)) {
            ToastUtils.showShortToast(this, "请输入搜索关键字");
        } else {
            Intent intent = new Intent(this, ZDFListActivity.class);
            intent.putExtra("keyword", str);
            open(intent);
            // The box is cleared after the list screen opens, so it is empty on return.
            editSearch.setText("");
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
        Intent intent = new Intent(this, ZDFListActivity.class);
        // Positions are 0-based but types are 1-based, so the fourth cell (pos 3) sends type 4.
        intent.putExtra("type", pos + 1);
        open(intent);
    }

    /**
     * Delivered on the main thread, so the handler may update the TextView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent stringEvent) {
        // Both message types set the label the same way and cast msg to String; other types are
        // ignored.
        switch (stringEvent.msgType) {
            case EventBusMsgType.FROM_CITY_TO_HOME:
                txtCity.setText((String) stringEvent.msg);
                break;
            case EventBusMsgType.FROM_HOME_TO_ZDF:
                txtCity.setText((String) stringEvent.msg);
                break;
        }
    }

    /**
     * xUtils binds these three views to this method; the location icon and the city text both open
     * the city picker.
     */
    @Event({R.id.act_zdf_image_back, R.id.act_zdf_image_location, R.id.act_zdf_txt_location})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_zdf_image_back:
                    close();
                    break;
                case R.id.act_zdf_image_location:
                case R.id.act_zdf_txt_location:
                    open(new Intent(this, CityActivity.class));
                    break;
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Triggers on the search IME action or on any Enter key event, whether key-down or key-up.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onBannerClick(int index, ArrayList<BannerInfo> banners) {
        Intent intent = new Intent(this, ZDFListDetailActivity.class);
        // Parses the id text stored as the banner title in recommendShop and passes it as an int
        // shopId.
        intent.putExtra("shopId", Integer.parseInt(banners.get(index).title));
        open(intent);
    }
}
