/*
 * Reply for calls that return only a string result.
 */
package com.rennevex.ezhuanjiao.httpResponse;

public class NullMsgResponse extends Response{

    public String result;
}
