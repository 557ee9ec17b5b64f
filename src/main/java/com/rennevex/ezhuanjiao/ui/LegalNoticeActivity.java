/*
 * Static legal notice page: the annotation supplies the layout, and initView only sets up the
 * title bar text.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;

import com.rennevex.ezhuanjiao.R;

import org.xutils.view.annotation.ContentView;

/**
 * 法律声明
 */
@ContentView(R.layout.activity_legal_notice)
public class LegalNoticeActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("法律声明");
    }
}
