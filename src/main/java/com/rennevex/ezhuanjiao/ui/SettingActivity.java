/*
 * Settings screen that opens the help, about-us or cache-clearing screens, or logs out after a
 * confirmation dialog. Logging out clears the current user, resets stored flags, drops the
 * database config held by DBUtils and closes the XMPP connection. It then finishes the main and
 * profile screens held in static fields and opens login selection.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.XmppConnUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("设置");
    }

    private void exitDialog() {
        // The positive button is labelled cancel and only dismisses the dialog; the negative
        // button, labelled confirm, performs the logout.
        new AlertDialog.Builder(this)
                .setTitle("退出登录")
                .setMessage("你确定要退出登录吗？")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JYYApplication.myself = null;
                        // Setting isFirstRun back to true makes WelcomeActivity open login
                        // selection on the next start instead of starting the service.
                        SPUtils.put(SettingActivity.this, "isFirstRun", true);
                        SPUtils.put(SettingActivity.this, "isXmppClose", true);
                        DBUtils.daoConfig = null;
                        XmppConnUtils.getInstance().closeConnection();
                        // Each static instance is null-checked because that screen may not be
                        // open. It is set to null after finishing so later checks see it as gone.
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                            MainActivity.instance = null;
                        }
                        if (MeActivity.instance != null) {
                            MeActivity.instance.finish();
                            MeActivity.instance = null;
                        }
                        open(new Intent(SettingActivity.this, LoginSelectActivity.class));
                        finish();
                    }
                })
                .show();
    }

    @Event({R.id.act_setting_txt_help, R.id.act_setting_txt_aboutus,
            R.id.act_setting_txt_exit, R.id.act_setting_txt_clear})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_setting_txt_help:
                    Intent helpIntent = new Intent(SettingActivity.this, HelpActivity.class);
                    // Extra "flag" set to 1 for HelpActivity to read.
                    helpIntent.putExtra("flag", 1);
                    open(helpIntent);
                    break;
                case R.id.act_setting_txt_aboutus:
                    open(new Intent(SettingActivity.this, AboutUsActivity.class));
                    break;
                case R.id.act_setting_txt_clear:
                    open(new Intent(SettingActivity.this, ClearCacheActivity.class));
                    break;
                case R.id.act_setting_txt_exit:
                    exitDialog();
                    break;
            }
        }
    }

}
