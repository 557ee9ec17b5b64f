// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk, not served by any registry here).
// handleIntent hands the response in the intent's extras (as BaseResp.fromBundle reads it; SendAuth
// is the kind known) to the handler and says whether there was one. The WeChat app is absent on
// this host: registerApp and sendReq (so WeChat Pay) answer false and nothing is sent or paid.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
