/*
 * Base reply type whose code and errorMsg are strings, and whose subclasses add a result field.
 */
package com.rennevex.ezhuanjiao.httpResponse;

public class Response {
    public String code;
    public String errorMsg;

}
