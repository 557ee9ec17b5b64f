// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk, not served by any registry here): a
// response; fromBundle reads it from an Intent's extras, typed by "wx_resp_type".
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    public void fromBundle(Bundle b) {
        errCode = b.getInt("wx_errcode");
    }
}
