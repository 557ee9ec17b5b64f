/*
 * Payment reply whose result deserializes into a WechatPayModel.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.WechatPayModel;

public class WechatPayResponse extends Response{


    public WechatPayModel result;
}
