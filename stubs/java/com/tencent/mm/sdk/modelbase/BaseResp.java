// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk, not served by any registry here): a
// response; toBundle/fromBundle carry it in an Intent's extras, typed by "wx_resp_type".
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr, transaction, openId;

    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putInt("wx_resp_type", getType());
        b.putInt("wx_errcode", errCode);
        b.putString("wx_errstr", errStr);
        b.putString("wx_transaction", transaction);
        b.putString("wx_openid", openId);
    }

    public void fromBundle(Bundle b) {
        errCode = b.getInt("wx_errcode");
        errStr = b.getString("wx_errstr");
        transaction = b.getString("wx_transaction");
        openId = b.getString("wx_openid");
    }
}
