/*
 * Reply whose result holds a list of XYXModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.XYXModel;

import java.util.List;

public class XYXListResponse extends Response {

    public List<XYXModel> result;


}
