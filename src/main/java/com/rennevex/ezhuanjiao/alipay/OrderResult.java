/*
 * Holds the result of an Alipay app payment: the alipay_trade_app_pay_response object, whose
 * fields are all strings, together with its sign and sign_type.
 */
package com.rennevex.ezhuanjiao.alipay;

public class OrderResult {

    public AlipayTradeAppPayResponseBean alipay_trade_app_pay_response;
    public String sign;
    public String sign_type;

    public static class AlipayTradeAppPayResponseBean {

        public String code;
        public String msg;
        public String charset;
        public String total_amount;
        public String trade_no;
        public String seller_id;
        public String timestamp;
        public String app_id;
        public String auth_app_id;
        public String out_trade_no;
    }
}
