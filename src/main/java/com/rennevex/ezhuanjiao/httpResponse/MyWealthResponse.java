/*
 * Wealth reply holding a single MyWealth object as its result.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.MyWealth;

public class MyWealthResponse extends Response{

    public MyWealth result;
 }
