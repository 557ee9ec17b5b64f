/*
 * Shows the about page; its version label is set once, at view setup, to a fixed prefix followed
 * by the package version from PackageUtils.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.utils.PackageUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity{

    @ViewInject(R.id.act_aboutus_txt_version)
    private TextView txtVersion;

    @Override
    protected void initView(Bundle savedInstanceState) {

        initTitleBar();
        setTitleText("关于我们");

        initData();
    }

    private void initData(){

        txtVersion.setText("版本：" + PackageUtils.getPackageVersion(this));
    }
}
