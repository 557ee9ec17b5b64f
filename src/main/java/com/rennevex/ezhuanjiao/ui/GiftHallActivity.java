/*
 * Sets up the gift hall title bar with a right-side "获取金币" label; initData and the right-title
 * click add nothing beyond what BaseActivity does.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;

import com.rennevex.ezhuanjiao.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_gift_hall)
public class GiftHallActivity extends BaseActivity{


    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("礼物大厅");
        setRightTitltText("获取金币");
        initData();
    }

    private void initData() {

    }

    @Override
    protected void titleRightClick() {
        super.titleRightClick();

    }
}
