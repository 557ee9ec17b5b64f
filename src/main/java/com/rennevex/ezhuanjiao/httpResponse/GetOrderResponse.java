/*
 * Order reply whose result comes back as a plain string.
 */
package com.rennevex.ezhuanjiao.httpResponse;

public class GetOrderResponse extends Response{

    public String result;
}
