/*
 * Sets up the xUtils and ShareSDK libraries when the process starts, and keeps process-wide static
 * state that any class can read or overwrite: the signed-in User and a longitude/latitude pair.
 */
package com.rennevex.ezhuanjiao.config;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.sharesdk.framework.ShareSDK;

import com.rennevex.ezhuanjiao.models.User;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

/**
 * 包名：com.rennevex.ezhuanjiao.config
 * - 全局配置
 */
public class JYYApplication extends MultiDexApplication {
    public static User myself;

    public static double longitude = 114.04094;
    public static double latitude = 22.665245;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(true);
        ShareSDK.initSDK(this);
        ShareSDK.closeDebug();
    }

    /**
     * Builds a new map on each call, holding userId (the id turned into text, so 42 becomes "42")
     * and token, or returns null while myself is unset, so callers must check for null.
     */
    public static Map<String, String> getMap() {
        Map<String, String> map = null;
        if (myself != null) {
            map = new HashMap<>();
            map.put("userId", "" + myself.id);
            map.put("token", myself.token);
        }
        return map;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
