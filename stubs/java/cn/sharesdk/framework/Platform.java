// Stand-in for ShareSDK's Platform (cn.sharesdk, not served by any registry here): sign-in with QQ or
// WeChat. showUser answers the listener on the main thread with the identity that the Java system
// properties sharesdk.userId, sharesdk.userName, sharesdk.gender ("m"/"f") and sharesdk.icon give:
// onComplete(ACTION_USER_INFOR) and the platform becomes authorised (isAuthValid) with that user in
// getDb(); without sharesdk.userId it answers onCancel. removeAccount ends the authorisation.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return new PlatformDb(name);
    }

    public boolean isAuthValid() {
        return getDb().getUserId() != null;
    }

    public void removeAccount(boolean removeCookie) {
        getDb().clear();
    }

    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = System.getProperty("sharesdk.userId");
                if (id == null) {
                    if (listener != null) listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    return;
                }
                String userName = System.getProperty("sharesdk.userName", id);
                String gender = System.getProperty("sharesdk.gender", "m");
                String icon = System.getProperty("sharesdk.icon", "");
                getDb().save(id, userName, gender, icon);
                HashMap<String, Object> res = new HashMap<>();
                res.put("nickname", userName);
                res.put("gender", gender);
                res.put("icon", icon);
                if (listener != null) listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }
}
