/*
 * Shows a membership card for the shop passed in the "shopDetail" intent extra. The title is the
 * shop name, and the first card supplies the info text and the front and back images.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.models.ShopDetail;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 会员卡详情
 *
 */
@ContentView(R.layout.activity_member)
public class MemberActivity extends BaseActivity {

    @ViewInject(R.id.act_member_txt_no)
    private TextView txtNo;
    @ViewInject(R.id.act_member_image_front)
    private ImageView imageFront;
    @ViewInject(R.id.act_member_image_reverse)
    private ImageView imageReverse;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setRightTitltText("优惠说明");
        initData();
    }

    private void initData(){
        // A missing extra leaves the screen with only the title bar set up. When present, only the
        // first entry of cardList is shown, so the list must hold at least one card.
        ShopDetail shop = (ShopDetail) getIntent().getSerializableExtra("shopDetail");
        if(shop != null){
            setTitleText(shop.name);
            txtNo.setText(shop.cardList.get(0).info);
            // An empty picture URL skips loading and keeps the layout's image; a failed load shows
            // the error image.
            if(!"".equals(shop.cardList.get(0).frontpic)){
                Glide.with(this).load(shop.cardList.get(0).frontpic).placeholder(R.mipmap.pic_loading).error(R.mipmap.ic_load_error).centerCrop().into(imageFront);
            }
            if(!"".equals(shop.cardList.get(0).reversepic)){
                Glide.with(this).load(shop.cardList.get(0).reversepic).placeholder(R.mipmap.pic_loading).error(R.mipmap.ic_load_error).centerCrop().into(imageReverse);
            }
        }
    }
}
