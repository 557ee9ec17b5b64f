/*
 * Runs a ShareSDK third-party login in three steps: set the platform name, set the
 * OnLoginListener, then call login. login clears a still-valid stored authorization, requests the
 * user profile, and passes the platform's callbacks on to the listener. It does nothing when no
 * platform name has been set. The listener is not null-checked, so it must be set before login or
 * the callbacks fail.
 */
package com.rennevex.ezhuanjiao.config;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.rennevex.ezhuanjiao.interfaces.OnLoginListener;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;

import java.util.HashMap;

/**
 * 第三方登录
 */
public class LoginApi {
    private OnLoginListener loginListener;

    private String platform;

    private static final int MSG_AUTH_CANCEL = 1;

    private static final int MSG_AUTH_ERROR = 2;

    private static final int MSG_AUTH_COMPLETE = 3;


    /**
     * 设置第三方登录的平台
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * 设置最后回调
     */
    public void setOnLoginListener(OnLoginListener login) {
        loginListener = login;
    }

    /**
     * 开启登录
     */
    public void login(Context context) {
        if (platform != null) {
            ShareSDK.initSDK(context);
            Platform plat = ShareSDK.getPlatform(platform);
            // Shown before plat is checked, so the dialog also appears when getPlatform returns
            // null.
            ProgressDialogUtil.show(context, "加载中...");
            if (plat != null) {
                // Removing a still-valid authorization means the profile request below does not
                // reuse the earlier stored account.
                if (plat.isAuthValid()) {
                    plat.removeAccount(true);
                }
                    plat.SSOSetting(false);
                    plat.setPlatformActionListener(new PlatformActionListener() {
                        // Reports failure for any action, while onComplete and onCancel below
                        // react only to ACTION_USER_INFOR and ignore other actions.
                        public void onError(Platform plat, int action, Throwable t) {
                            Log.e("", "plcgo onError  action = " + action);
                            loginListener.onLoginFailed();
                            t.printStackTrace();
                        }

                        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                            Log.e("", "plcgo onComplete  action = " + action);
                            if (action == Platform.ACTION_USER_INFOR) {
                                // The platform and the raw result map are passed on unchanged, so
                                // the listener reads the profile fields itself.
                                loginListener.onLoginSuccessed(plat, res);
                            }

                        }

                        public void onCancel(Platform plat, int action) {
                            Log.e("", "plcgo  onCancel action = " + action);
                            if (action == Platform.ACTION_USER_INFOR) {
                                loginListener.onLoginCancle();
                            }
                        }
                    });
                    // Results arrive only through the listener registered above, which is why
                    // setPlatformActionListener has to run before this call.
                    plat.showUser(null);
            }
        }
    }
}
