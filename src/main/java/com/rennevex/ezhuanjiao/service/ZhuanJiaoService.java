/*
 * Runs the background login. A start intent tagged 1 chooses the credentials: those passed in the
 * intent on the first run, or those saved in preferences later. On success it stores the user in
 * JYYApplication, opens MainActivity and closes the login or welcome screens still held in static
 * instance fields. On failure it shows a toast and closes the welcome screen; for a saved login it
 * also resets isFirstRun and returns to LoginSelectActivity. A host lookup failure instead retries
 * the same login every three seconds.
 */
package com.rennevex.ezhuanjiao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.LoginResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.ui.LoginActivity;
import com.rennevex.ezhuanjiao.ui.LoginSelectActivity;
import com.rennevex.ezhuanjiao.ui.MainActivity;
import com.rennevex.ezhuanjiao.ui.RegisterActivity;
import com.rennevex.ezhuanjiao.ui.WelcomeActivity;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ZhuanJiaoService extends Service {

    /**
     * Credentials and first-run flag set in onStartCommand; isFirstLogin is read later in the
     * login callback to decide what to save and which screens to close.
     */
    private String phone;
    private String pass;
    private boolean isFirstLogin;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as on a system restart, or any tag other than 1 starts no login.
        if (intent != null && intent.getIntExtra("tag", 0) == 1) {
            // isFirstRun defaults to true, so a device with nothing saved takes the first-run path
            // and reads phone and pass from the intent.
            boolean first = (boolean) SPUtils.get(this, "isFirstRun", true);
            if(first){

                isFirstLogin = true;

                phone = intent.getStringExtra("phone");
                pass = intent.getStringExtra("pass");

            }else {

                isFirstLogin = false;

                phone = (String) SPUtils.get(this, "phone", "");
                pass = (String) SPUtils.get(this, "pwd", "");

            }


            login(phone, pass);
        }

        return super.onStartCommand(intent, flags, startId);

    }

    private void login(final String phone, final String pass) {

        Log.e("", "plcgo  phone = "+phone);

        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pwd", pass);
        map.put("key", "");

        HttpUtils.Post("https://www.server.example:443/jyyServer/userController/login", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                Log.e("", "plcgo------->  login   " + result);

                LoginResponse loginResponse = JsonUtils.fromJson(result, LoginResponse.class);

                // A code of "0" means success; any other code shows the response's errorMsg to the
                // user.
                if ("0".equals(loginResponse.code)) {

                    JYYApplication.myself = loginResponse.result;

                    // Called only after JYYApplication.myself holds the logged-in user; its return
                    // value is not kept here.
                    DBUtils.getDaoConfig(ZhuanJiaoService.this);

                    Intent intent = new Intent(ZhuanJiaoService.this, MainActivity.class);
                    // A service has no activity task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    if (isFirstLogin) {

                        // Saving the credentials and clearing isFirstRun makes the next start take
                        // the saved-preferences branch in onStartCommand.
                        SPUtils.put(ZhuanJiaoService.this, "isFirstRun", false);

                        SPUtils.put(ZhuanJiaoService.this, "phone", phone);
                        SPUtils.put(ZhuanJiaoService.this, "pwd", pass);

                        // Closing these screens leaves MainActivity in front; the static fields
                        // are nulled so the finished activities are no longer referenced.
                        LoginActivity.instance.finish();
                        LoginActivity.instance = null;

                        if (RegisterActivity.instance != null) {

                            RegisterActivity.instance.finish();
                            RegisterActivity.instance = null;
                        }

                        if (LoginSelectActivity.instance != null) {

                            LoginSelectActivity.instance.finish();
                            LoginSelectActivity.instance = null;
                        }


                    } else {

                        // On a saved-credentials login, only the welcome screen is closed, and
                        // only if it is still open.
                        if (WelcomeActivity.instance != null) {

                            WelcomeActivity.instance.finish();
                            WelcomeActivity.instance = null;
                        }
                    }

                } else {

                    ToastUtils.showShortToast(ZhuanJiaoService.this, loginResponse.errorMsg);

                    ProgressDialogUtil.hide();

                    if (WelcomeActivity.instance != null) {

                        WelcomeActivity.instance.finish();
                        WelcomeActivity.instance = null;
                    }

                    // Only a saved-credentials login falls back here. isFirstRun is set back to
                    // true so the next start reads credentials from the intent, and
                    // LoginSelectActivity is opened. A first-run failure opens nothing.
                    boolean first = (boolean) SPUtils.get(ZhuanJiaoService.this, "isFirstRun", true);
                    if (!first) {

                        SPUtils.put(ZhuanJiaoService.this, "isFirstRun", true);

                        Intent intent = new Intent(ZhuanJiaoService.this, LoginSelectActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

                    Log.e("", "plcgo---error---->  登录失败   " + ex.getMessage());

                    // An exception with exactly this message is treated as bad credentials and
                    // handled like a rejected login code.
                    if ("Attempt to read from field 'java.lang.String User.token' on a null object reference".equals(ex.getMessage())) {

                        ToastUtils.showShortToast(ZhuanJiaoService.this, "用户名或密码错误");

                        if (WelcomeActivity.instance != null) {

                            WelcomeActivity.instance.finish();
                            WelcomeActivity.instance = null;
                        }


                        boolean first = (boolean) SPUtils.get(ZhuanJiaoService.this, "isFirstRun", true);

                        Log.e("", "plcgo  >>>>>>>first = "+first);

                        if (!first) {

                            SPUtils.put(ZhuanJiaoService.this, "isFirstRun", true);

                            Intent intent = new Intent(ZhuanJiaoService.this, LoginSelectActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }else if(ex.getMessage() == null || !ex.getMessage().contains("Unable to resolve host")){

                        ToastUtils.showShortToast(ZhuanJiaoService.this, "服务器连接异常");

                        if (WelcomeActivity.instance != null) {

                            WelcomeActivity.instance.finish();
                            WelcomeActivity.instance = null;
                        }

                        boolean first = (boolean) SPUtils.get(ZhuanJiaoService.this, "isFirstRun", true);
                        if (!first) {

                            SPUtils.put(ZhuanJiaoService.this, "isFirstRun", true);

                            Intent intent = new Intent(ZhuanJiaoService.this, LoginSelectActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }else if(ex.getMessage().contains("Unable to resolve host")){

                        // Host lookup failures retry the same phone and pass after three seconds
                        // on a new thread. This repeats, with no limit on attempts, for as long as
                        // the lookup keeps failing.
                        ToastUtils.showShortToast(ZhuanJiaoService.this, "网络异常，请检查网络");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    login(phone,pass);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                // Runs after every error branch, so the progress dialog is hidden even while a
                // retry is pending.
                ProgressDialogUtil.hide();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("","plcgo   onDestroy");
    }
}
