/*
 * Picture upload reply that returns fileName instead of a result field.
 */
package com.rennevex.ezhuanjiao.httpResponse;

public class UploadPicResponse extends Response {
    public String fileName;
}
