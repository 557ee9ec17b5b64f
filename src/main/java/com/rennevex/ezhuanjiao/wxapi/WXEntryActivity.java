/*
 * Receives callbacks from the WeChat SDK. onCreate builds an IWXAPI and passes it the launching
 * intent, which dispatches to onReq or onResp on this activity. A successful SendAuth response
 * carries an authorization code, and getOpenId sends it with the app credentials in a GET to the
 * OAuth access-token endpoint. The result of that request is only logged. Messages shown or sent
 * from WeChat are logged, and a sent message also relaunches the app through its launcher intent.
 */
package com.rennevex.ezhuanjiao.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.alibaba.fastjson.JSON;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Passes this activity as the handler, so SDK results for the launching intent arrive in
        // onReq or onResp here.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Log.e("", "plcgo msg = " + JsonUtils.toJson(msg));
        // Looks up this app's own launcher intent, so a message from WeChat brings the app to the
        // front.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        Log.e("", "plcgo msg = " + JsonUtils.toJson(msg));
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("", "plcgo  resp" + JSON.toJSONString(resp));
        // Only a successful SendAuth reply carries a usable code; other response types and error
        // codes are logged and then dropped.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp re = (SendAuth.Resp) resp;
            getOpenId(re.code);
        }
    }

    // Exchanges the authorization code for an access token / open id.
    private void getOpenId(String code){
        Map<String, String> map = new HashMap<>();
        map.put("appid", "YOUR_WECHAT_APP_ID");
        map.put("secret", "YOUR_WECHAT_APP_SECRET");
        map.put("code", code);
        map.put("grant_type", "authorization_code");

        // Runs asynchronously, and onSuccess only logs the response, so nothing here stores the
        // returned token or open id.
        HttpUtils.Get("https://api.weixin.qq.com/sns/oauth2/access_token", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  openId -- >  " + result);
            }

            @Override
            public void onError(Throwable ex,
                                boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  openId -- >    " + ex.getMessage());
            }
        });
    }
}
