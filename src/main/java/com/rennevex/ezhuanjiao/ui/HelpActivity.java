/*
 * Chooses the title from the int "flag" extra: 1 gives "帮助" and 2 gives "联系客服". Any other value,
 * including a missing extra that defaults to 0, sets no title.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;

import com.rennevex.ezhuanjiao.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        initData();
    }

    private void initData(){
        int flag = getIntent().getIntExtra("flag",0);
        if (flag == 1){
            setTitleText("帮助");
        }else if (flag == 2){
            setTitleText("联系客服");
        }
    }
}
