/*
 * Shows the friend details screen; the layout is bound by the annotation, and initView only sets
 * up the title bar and its title.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;

import com.rennevex.ezhuanjiao.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_friend_info)
public class FriendInfoActivity extends BaseActivity{


    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("好友详情");
    }
}
