// Stand-in for ShareSDK (cn.sharesdk, not served by any registry here): the QQ and WeChat sign-in
// platforms. initSDK keeps the application context that Platform keeps its authorisation in.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void closeDebug() {
    }

    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) return new QQ();
        if (Wechat.NAME.equals(name)) return new Wechat();
        return null;
    }
}
