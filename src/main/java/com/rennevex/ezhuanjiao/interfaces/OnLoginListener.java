/*
 * Login outcome callbacks: success delivers the ShareSDK Platform and its result map, while cancel
 * and failure carry no data.
 */
package com.rennevex.ezhuanjiao.interfaces;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * 用户登录回调接口
 */
public interface OnLoginListener {

    void onLoginSuccessed(Platform platform, HashMap<String, Object> stringObjectHashMap);// 成功返回数据

    void onLoginCancle();// 登录取消

    void onLoginFailed();// 登录失败
}
