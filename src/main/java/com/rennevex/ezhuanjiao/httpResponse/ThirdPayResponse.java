/*
 * Standalone payment reply whose code is an int, unlike Response's string code.
 */
package com.rennevex.ezhuanjiao.httpResponse;

public class ThirdPayResponse {


    public int code;
    public String errorMsg;
    public int gold;
    public int buygold;
    public String result;
    public int total_fee;
}
