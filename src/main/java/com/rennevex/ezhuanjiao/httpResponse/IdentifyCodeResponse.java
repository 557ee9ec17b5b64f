/*
 * Verification code reply whose result is an integer value.
 */
package com.rennevex.ezhuanjiao.httpResponse;

public class IdentifyCodeResponse extends Response{

    public int result;
}
