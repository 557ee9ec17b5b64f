/*
 * Reply whose result holds a list of ZDFModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.ZDFModel;

import java.util.List;

public class ZDFResponse extends Response {

    public List<ZDFModel> result;
}
