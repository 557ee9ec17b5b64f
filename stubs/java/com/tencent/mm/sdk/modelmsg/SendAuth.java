// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk, not served by any registry here): the
// sign-in request and its response carrying the authorisation code.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope, state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString("wx_scope", scope);
            b.putString("wx_state", state);
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            scope = b.getString("wx_scope");
            state = b.getString("wx_state");
        }
    }

    public static class Resp extends BaseResp {
        public String code, state;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString("wx_code", code);
            b.putString("wx_state", state);
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            code = b.getString("wx_code");
            state = b.getString("wx_state");
        }
    }
}
