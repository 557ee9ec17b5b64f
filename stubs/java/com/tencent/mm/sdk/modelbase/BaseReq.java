// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk, not served by any registry here): a
// request; toBundle/fromBundle carry it in an Intent's extras, typed by "wx_req_type".
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction, openId;

    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putInt("wx_req_type", getType());
        b.putString("wx_transaction", transaction);
        b.putString("wx_openid", openId);
    }

    public void fromBundle(Bundle b) {
        transaction = b.getString("wx_transaction");
        openId = b.getString("wx_openid");
    }
}
