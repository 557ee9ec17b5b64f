/*
 * Sends GET and POST requests through xUtils, turning a string map into query or form parameters,
 * and relays every callback to the caller's HttpCallBack through ResultCallBack. The only change
 * made on the way is in onError, where connection and DNS failures get Android-style messages so
 * that code matching on message text behaves the same on every runtime.
 */
package com.rennevex.ezhuanjiao.utils;

import android.net.Uri;

import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 网络请求（xUtils），结果在主线程回调
 */
public class HttpUtils {

    /**
     * GET请求，参数拼在url后面
     */
    public static void Get(String url, Map<String, String> map, HttpCallBack<String> callBack) {
        RequestParams params = new RequestParams(url);
        // A null map sends the request with no parameters.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.addQueryStringParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().get(params, new ResultCallBack(url, callBack));
    }

    /**
     * POST请求，参数以表单提交
     */
    public static void Post(String url, Map<String, String> map, HttpCallBack<String> callBack) {
        RequestParams params = new RequestParams(url);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        x.http().post(params, new ResultCallBack(url, callBack));
    }

    /**
     * 把结果转给调用者的回调；连接失败和域名解析失败的异常信息用Android系统的说法
     * （"failed to connect to"、"Unable to resolve host"，ZhuanJiaoService按后者判断），
     * 在Java虚拟机上运行时这两种异常的信息不同
     */
    private static class ResultCallBack implements Callback.CommonCallback<String> {
        private String url;
        private HttpCallBack<String> callBack;

        ResultCallBack(String url, HttpCallBack<String> callBack) {
            this.url = url;
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(String result) {
            callBack.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The "" prefix turns a null message into "null", so the contains checks below never
            // throw.
            String msg = "" + ex.getMessage();
            Uri uri = Uri.parse(url);
            Throwable error = ex;
            if (ex instanceof ConnectException && !msg.contains("failed to connect to")) {
                int port = uri.getPort() == -1 ? 80 : uri.getPort();
                error = new ConnectException("failed to connect to " + uri.getHost() + " (port " + port + "): " + msg);
            } else if (ex instanceof UnknownHostException && !msg.contains("Unable to resolve host")) {
                error = new UnknownHostException("Unable to resolve host \"" + uri.getHost() + "\": No address associated with hostname");
            }
            // The original exception becomes the cause of the rewritten one so its stack trace is
            // kept; initCause is called only on newly created exceptions.
            if (error != ex) {
                error.initCause(ex);
            }
            callBack.onError(error, isOnCallback);
        }

        /**
         * Cancel and finish are forwarded unchanged.
         */
        @Override
        public void onCancelled(CancelledException cex) {
            callBack.onCancelled(cex);
        }

        @Override
        public void onFinished() {
            callBack.onFinished();
        }
    }
}
