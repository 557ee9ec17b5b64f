/*
 * Reply whose result holds a single XYXModel object.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.XYXModel;

public class XYXModelResponse extends Response {

    public XYXModel result;
}
