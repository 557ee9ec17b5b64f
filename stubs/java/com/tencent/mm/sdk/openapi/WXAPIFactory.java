// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, not served by any registry here):
// makes the IWXAPI described in IWXAPI.java.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle b = intent == null ? null : intent.getExtras();
                if (b == null || handler == null) return false;
                // Only SendAuth responses reach the handler here, unlike the WeChat SDK, which
                // also dispatches pay responses and incoming requests.
                if (b.getInt("wx_resp_type") == SendAuth.TYPE) {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.fromBundle(b);
                    handler.onResp(resp);
                    return true;
                }
                return false;
            }
        };
    }
}
