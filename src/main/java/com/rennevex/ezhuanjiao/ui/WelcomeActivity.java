/*
 * Splash screen that waits 500 ms through a Handler and then chooses a route from the stored
 * isFirstRun flag. If the flag is true or missing, it opens login selection with a slide
 * transition and finishes. Otherwise it starts ZhuanJiaoService with tag 1 and stays open. The
 * static instance field holds the most recently created instance.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.service.ZhuanJiaoService;
import com.rennevex.ezhuanjiao.utils.SPUtils;

public class WelcomeActivity extends Activity {
    public static WelcomeActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        new Handler().postDelayed(runnable, 500);
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            boolean isFirstRun = isFirstRun();
            if (isFirstRun) {
                Intent intent = new Intent(WelcomeActivity.this, LoginSelectActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.from_left_out,
                        R.anim.from_left_in);
                finish();
            } else {
                Intent intentService = new Intent(WelcomeActivity.this, ZhuanJiaoService.class);
                intentService.putExtra("tag", 1);
                startService(intentService);
            }
        }
    };

    private boolean isFirstRun() {
        // The default of true makes a fresh install count as a first run; logging out in settings
        // sets the flag back to true.
        boolean isFirstRun = (boolean) SPUtils.get(WelcomeActivity.this, "isFirstRun", true);
        return isFirstRun;
    }


}
