// Stand-in for ShareSDK's PlatformDb (cn.sharesdk, not served by any registry here): the signed-in
// user of a platform, kept in the shared preferences "sharesdk_<platform>".
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(String platform) {
        prefs = ShareSDK.context.getSharedPreferences("sharesdk_" + platform, 0);
    }

    void save(String userId, String userName, String gender, String icon) {
        prefs.edit().putString("userId", userId).putString("userName", userName).putString("gender", gender)
                .putString("icon", icon).apply();
    }

    void clear() {
        prefs.edit().clear().apply();
    }

    public String getUserId() { return prefs.getString("userId", null); }
    public String getUserName() { return prefs.getString("userName", null); }
    public String getUserGender() { return prefs.getString("gender", null); }
    public String getUserIcon() { return prefs.getString("icon", null); }
}
