// Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk, not served by any registry here): a
// WeChat Pay order for IWXAPI.sendReq, which pays nothing here (the WeChat app is absent).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;
}
