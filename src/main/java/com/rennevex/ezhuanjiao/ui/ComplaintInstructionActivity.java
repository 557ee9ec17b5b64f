/*
 * Shows the complaint instructions page that ComplaintActivity opens; only the title bar and title
 * are set here.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;

import com.rennevex.ezhuanjiao.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_complaint_instruction)
public class ComplaintInstructionActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("投诉须知");
    }
}
