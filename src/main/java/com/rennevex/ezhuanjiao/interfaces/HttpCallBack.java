/*
 * Base callback for xUtils requests where every method is a no-op except onError, which logs the
 * message, so anonymous subclasses override only what they need and call super first.
 */
package com.rennevex.ezhuanjiao.interfaces;

import android.util.Log;

import org.xutils.common.Callback;

/**
 * 网络请求回调（HttpUtils.Get/Post），子类重写onSuccess/onError
 */
public class HttpCallBack<T> implements Callback.CommonCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.e("HttpCallBack", "request error: " + ex.getMessage());
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
