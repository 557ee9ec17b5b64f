/*
 * Home screen for finding shops: a 4-column category grid, a search box and a banner carousel of
 * recommended shops. Tapping a category opens ZDFListActivity with a "type" extra, and a search
 * opens it with a "keyword" extra. Tapping a banner opens ZDFListDetailActivity with the shop id,
 * which recommendShop stored in the banner's title. The fragment registers with EventBus in
 * onViewCreated and unregisters in onDestroyView, and between the two it receives city names for
 * the location text.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

@ContentView(R.layout.fragment_zdf)
public class ZDFFragment extends BaseFragment implements OnItemClickListener,TextView.OnEditorActionListener,OnBannerItemClickListener {
    @ViewInject(R.id.frag_zdf_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.frag_zdf_loopview)
    private LoopViewPagerLayout loopView;
    @ViewInject(R.id.frag_zdf_txt_location)
    private TextView txtCity;
    @ViewInject(R.id.frag_zdf_edit_search)
    private EditText editSearch;
    /**
     * The adapter pairs list and imageList by index, so label i is shown with icon i. A category's
     * position later becomes its type id in onItemClick.
     */
    private ZDFRecyclerAdapter adapter;
    private List<String> list;
    private List<Integer> imageList;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The EventBus registration is matched by the unregister in onDestroyView, so onEvent
        // never writes to txtCity after the view is gone.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * getRecyclerData must run before the adapter is built, because it creates the list and
     * imageList the adapter receives. recommendShop runs last, after the image loader and click
     * listener are set, so loaded banners can be drawn and tapped.
     */
    private void initData() {
        //获取分类数据
        getRecyclerData();
        //设置分类适配器
        adapter = new ZDFRecyclerAdapter(getActivity(),list,imageList);
        recyclerView.setAdapter(adapter);
        // With 4 columns, the eight categories fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));

        adapter.setOnItemClickListener(this);
        editSearch.setOnEditorActionListener(this);

        //设置轮播参数
        loopView.setLoop_ms(2000);
        loopView.setLoop_duration(1000);
        loopView.setLoop_style(LoopStyle.Empty);
        loopView.setIndicatorLocation(IndicatorLocation.Center);
        loopView.initializeData(getActivity());
        // Each banner's path (a shop head image URL) is loaded by Glide. It shows the loading
        // drawable while fetching and a fallback image if the load fails, without a fade,
        // center-cropped.
        loopView.setOnLoadImageViewListener(new OnDefaultImageViewLoader() {
            @Override
            public void onLoadImageView(ImageView view, Object path) {
                Glide.with(getActivity())
                        .load(path)
                        .placeholder(R.drawable.loading)
                        .error(R.mipmap.ic_zdf_detail)
                        .dontAnimate()
                        .centerCrop()
                        .into(view);
            }
        });
        loopView.setOnBannerItemClickListener(this);
        recommendShop();
    }

    /**
     * Builds two parallel lists of eight entries each: category labels and their icon resources.
     */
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

    /**
     * Posts the common parameters from JYYApplication.getMap() and only logs the result or the
     * error message.
     */
    private void getAllShopType(){
        HttpUtils.Post("https://www.shop-api.example:443/jyyServer/shopController/getShopType", JYYApplication.getMap(), new HttpCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","applog -- shoptype -- >  "+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","applog -shoptype error--- >  "+ex.getMessage());
            }
        });
    }

    private void recommendShop(){
        // Returns without requesting when no user is logged in, since the request needs the user's
        // id and token.
        if (JYYApplication.myself==null)return;
        Map<String, String> map = new HashMap<>();
        map.put("userId",""+JYYApplication.myself.id);
        map.put("token",JYYApplication.myself.token);
        map.put("page","0");
        map.put("rows","8");
        HttpUtils.Get("https://www.shop-api.example:443/jyyServer/shopController/getParterShop", map, new HttpCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","applog -- recommend shop -- >  "+result);
                RecommendShopResponse response= JSON.parseObject(result, RecommendShopResponse.class);
                // Only a "0" code fills the carousel; any other code leaves it as it was. Each
                // shop becomes a BannerInfo whose image is shopHeadUrl and whose title is the id
                // as a string, e.g. id 42 becomes "42". After that the loop data is set and
                // looping starts.
                if("0".equals(response.code)){
                    ArrayList<BannerInfo> bannerList = new ArrayList<>();
                    for (int i = 0; i < response.result.size(); i++) {
                        BannerInfo info = new BannerInfo(response.result.get(i).shopHeadUrl,""+response.result.get(i).id);
                        bannerList.add(info);
                    }
                    loopView.setLoopData(bannerList);
                    loopView.startLoop();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","applog -shoptype error--- >  "+ex.getMessage());
            }
        });
    }

    /**
     * Fetches the ad list with the common parameters, logs its size and copies each entry's url
     * into an array in response order.
     */
    private void imageCycleData(){
        HttpUtils.Get("https://www.shop-api.example:443/jyyServer/hpAdsController/getList", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ImgCarouserlResponse response = JsonUtils.fromJson(result, ImgCarouserlResponse.class);
                List<ImageCarousel> list = response.result;
                Log.e("","applog -- image -- >  "+list.size());
                final String[] images = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    images[i] = list.get(i).url;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","applog -image error--- >  "+ex.getMessage());
            }
        });
    }

    private void search(){
        // The input is trimmed, so text that is only spaces counts as empty; that case shows a
        // toast and opens nothing.
        String keyword = editSearch.getText().toString().trim();
        if("".equals(keyword)){
            ToastUtils.showShortToast(getActivity(),"请输入搜索关键字");
            return;
        }

        Intent intent = new Intent(getActivity(),ZDFListActivity.class);
        intent.putExtra("keyword",keyword);
        open(intent);
        // The box is cleared after the list screen opens, so it is empty when the user comes back.
        editSearch.setText("");
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(getActivity(),ZDFListActivity.class);
        // Types are 1-based: the first category (position 0) sends type 1. ZDFListActivity uses -1
        // when no type is given.
        intent.putExtra("type",position+1);
        open(intent);
    }

    // 20: 当前定位城市, 21: 切换城市
    @Subscribe(threadMode =ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        // Both message types set the city label from msg, which is cast to String. Any other type
        // is ignored.
        switch (event.msgType) {
            case EventBusMsgType.FROM_CITY_TO_HOME:
                txtCity.setText((String) event.msg);
                break;
            case EventBusMsgType.FROM_HOME_TO_ZDF:
                txtCity.setText((String) event.msg);
                break;
            default:
                break;
        }
    }

    /**
     * xUtils binds these three ids to this method. The location icon and the city text both open
     * the city picker.
     */
    @Event({R.id.frag_zdf_image_location,R.id.frag_zdf_txt_location,
            R.id.frag_zdf_image_me})
    private void click(View view){
        if(view==null)return;
        switch (view.getId()){
            case R.id.frag_zdf_image_location://城市选择
            case R.id.frag_zdf_txt_location:
                open(new Intent(getActivity(),CityActivity.class));
                break;
            case R.id.frag_zdf_image_me://个人
                open(new Intent(getActivity(),MeActivity.class));
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // IME actions can arrive with a null KeyEvent, hence the null check before reading the key
        // code. Returning true consumes the action so the keyboard does not handle it again.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {//按回车导航
            search();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onBannerClick(int index, ArrayList<BannerInfo> banner) {
        Intent intent = new Intent(getActivity(),ZDFListDetailActivity.class);
        // The title holds the shop id set in recommendShop. Integer.parseInt turns "42" back into
        // 42 for the shopId extra.
        intent.putExtra("shopId",Integer.parseInt(banner.get(index).title));
        open(intent);
    }

}
