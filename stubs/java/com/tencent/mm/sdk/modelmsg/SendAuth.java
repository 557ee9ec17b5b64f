// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk, not served by any registry here): the
// sign-in response carrying the authorisation code.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            code = b.getString("wx_code");
        }
    }
}
