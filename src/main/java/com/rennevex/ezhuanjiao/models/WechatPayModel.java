/*
 * Plain Gson target whose fields take the JSON keys of the same name, with one key renamed.
 */
package com.rennevex.ezhuanjiao.models;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单返回的参数（调起支付 PayReq 所需）
 */
public class WechatPayModel {
    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * package is a Java keyword, so Gson maps the JSON key package onto this field instead.
     */
    @SerializedName("package")
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
