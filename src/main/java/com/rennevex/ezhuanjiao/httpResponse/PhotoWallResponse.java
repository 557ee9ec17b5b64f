/*
 * Photo wall reply whose result holds PhotoWallModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.PhotoWallModel;

import java.util.List;

public class PhotoWallResponse extends Response{

    public List<PhotoWallModel> result;



}
