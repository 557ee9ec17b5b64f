/*
 * Shows one shop, loaded from the server by the "shopId" extra, with a horizontal list of its
 * managers and links to its membership cards and to creating a party there. initView sets up an
 * empty list and adapter, then getShopDetail sends the user's id, token and current coordinates.
 * On success, showShop fills the views and refills the list in place. The member row and the
 * create-party button act only once shopDetail has loaded, and they pass the whole ShopDetail to
 * the next screen. Tapping a manager's avatar opens that user's home page.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.ZDFDetailCreatorAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.ShopDetailResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.models.ShopDetail;
import com.rennevex.ezhuanjiao.models.ZdfMnrModel;
import com.rennevex.ezhuanjiao.utils.DistanceUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 商家详情：商家信息、管理员，会员卡，在此组局
 */
@ContentView(R.layout.activity_zdf_list_detail)
public class ZDFListDetailActivity extends BaseActivity implements OnBtnClickListener {

    @ViewInject(R.id.act_zdflistdetail_image_pic)
    private ImageView imagePic;
    @ViewInject(R.id.act_zdflistdetail_txt_name)
    private TextView txtName;
    @ViewInject(R.id.act_zdflistdetail_txt_type)
    private TextView txtType;
    @ViewInject(R.id.act_zdflistdetail_txt_price)
    private TextView txtPrice;
    @ViewInject(R.id.act_zdflistdetail_txt_address)
    private TextView txtAddress;
    @ViewInject(R.id.act_zdflistdetail_txt_phone)
    private TextView txtPhone;
    @ViewInject(R.id.act_zdflistdetail_txt_distance)
    private TextView txtDistance;
    @ViewInject(R.id.act_zdflistdetail_txt_partycount)
    private TextView txtPartyCount;
    @ViewInject(R.id.act_zdflistdetail_relative_member)
    private RelativeLayout relativeMember;
    @ViewInject(R.id.act_zdflistdetail_recycler_creator)
    private RecyclerView recyclerCreator;

    /**
     * Null until the request succeeds; click checks it before opening other screens.
     */
    private ShopDetail shopDetail;
    /**
     * The adapter holds this same list instance, so showShop clears and refills it rather than
     * replacing it.
     */
    private List<ZdfMnrModel> mnrList;
    private ZDFDetailCreatorAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("商家详情");
        mnrList = new ArrayList<>();
        adapter = new ZDFDetailCreatorAdapter(this, mnrList);
        recyclerCreator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerCreator.setAdapter(adapter);
        adapter.setOnBtnClickListener(this);
        // A missing extra gives shopId 0, which is still sent to the server.
        getShopDetail(getIntent().getIntExtra("shopId", 0));
    }

    private void getShopDetail(int shopId) {
        ProgressDialogUtil.show(this, "加载中...");
        Map<String, String> map = new HashMap<>();
        map.put("shopId", "" + shopId);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        // The current coordinates go with the request; the response's distance field is what
        // showShop displays.
        map.put("lng", "" + JYYApplication.longitude);
        map.put("lat", "" + JYYApplication.latitude);
        HttpUtils.Get("https://www.shop-api.example:443/jyyServer/shopController/getShopById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo shopdetail  " + result);
                ProgressDialogUtil.hide();
                ShopDetailResponse response = JsonUtils.fromJson(result, ShopDetailResponse.class);
                // On code "0" the result becomes shopDetail and is shown; otherwise the server's
                // errorMsg is toasted and the views stay empty.
                if ("0".equals(response.code)) {
                    shopDetail = response.result;
                    showShop();
                } else {
                    ToastUtils.showShortToast(ZDFListDetailActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo shopdetail  error   " + ex.getMessage());
                ProgressDialogUtil.hide();
                ToastUtils.showShortToast(ZDFListDetailActivity.this, "获取数据失败");
            }
        });
    }

    private void showShop() {
        setTitleText(shopDetail.name);
        // Glide shows pic_loading while loading and ic_zdf_detail if loading fails, center-cropped
        // into the header image.
        Glide.with(this).load(shopDetail.picpath).placeholder(R.mipmap.pic_loading).error(R.mipmap.ic_zdf_detail).centerCrop().into(imagePic);
        txtName.setText(shopDetail.name);
        // shopType may be null; the type text then keeps its layout value.
        if (shopDetail.shopType != null) {
            txtType.setText(shopDetail.shopType.typeName);
        }
        txtPrice.setText("¥ " + shopDetail.price + "元/人");
        txtAddress.setText("地址：" + shopDetail.address);
        txtPhone.setText("电话：" + shopDetail.telephone);
        // distance arrives as a string; it is shown only when non-empty, parsed as an integer and
        // formatted by DistanceUtils.
        if (shopDetail.distance != null && !"".equals(shopDetail.distance)) {
            txtDistance.setText("距离：" + DistanceUtils.DistanceFormat(Integer.parseInt(shopDetail.distance)));
        }
        txtPartyCount.setText("在这里组过" + shopDetail.shopPartyCount + "个局");
        // The member row is visible only when the shop has at least one card.
        relativeMember.setVisibility(shopDetail.cardList != null && shopDetail.cardList.size() > 0 ? View.VISIBLE : View.GONE);
        mnrList.clear();
        if (shopDetail.mnrList != null) {
            mnrList.addAll(shopDetail.mnrList);
        }
        adapter.notifyDataSetChanged();
    }

    @Event({R.id.act_zdflistdetail_relative_member, R.id.act_zdflistdetail_btn_createparty})
    private void click(View view) {
        // Before the detail has loaded both buttons do nothing, because the next screens need
        // shopDetail.
        if (view != null && shopDetail != null) {
            switch (view.getId()) {
                case R.id.act_zdflistdetail_relative_member:
                    Intent memberIntent = new Intent(this, MemberActivity.class);
                    memberIntent.putExtra("shopDetail", shopDetail);
                    open(memberIntent);
                    break;
                case R.id.act_zdflistdetail_btn_createparty:
                    Intent partyIntent = new Intent(this, CreatePartyActivity.class);
                    partyIntent.putExtra("shopDetail", shopDetail);
                    open(partyIntent);
                    break;
            }
        }
    }

    /**
     * 点击管理员头像
     */
    @Override
    public void btnClick(View view, int pos) {
        Intent intent = new Intent(this, HomePageActivity.class);
        // pos indexes mnrList, the same list the adapter displays, and that entry's userid is
        // passed as "userId".
        intent.putExtra("userId", mnrList.get(pos).userid);
        open(intent);
    }
}
