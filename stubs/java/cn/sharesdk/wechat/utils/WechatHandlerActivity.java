// Stand-in for ShareSDK's WechatHandlerActivity (cn.sharesdk, not served by any registry here): the
// activity WeChat opens to hand messages to the app; the WeChat app is absent here, so nothing calls
// these two hooks.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
