/*
 * Upload reply whose result holds the PhotoWallModel that was created.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.PhotoWallModel;

public class UploadResponse extends Response {

    public PhotoWallModel result;

}
