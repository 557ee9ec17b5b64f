// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk, not served by any registry here): a
// request to WeChat (PayReq) for IWXAPI.sendReq, or one from WeChat for IWXAPIEventHandler.onReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
