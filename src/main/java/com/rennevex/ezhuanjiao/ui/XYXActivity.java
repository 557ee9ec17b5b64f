/*
 * Screen that only sets up the shared title bar: the left icon is hidden and the left text, title
 * and right text come from string resources, with no click handling of its own.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;

import com.rennevex.ezhuanjiao.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_xyx)
public class XYXActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setLeftImageShow(false);
        setLeftTitleText(getString(R.string.shuaixuan));
        setTitleText(getString(R.string.xiuyixiu));
        setRightTitltText(getString(R.string.add));
    }
}
