/*
 * Reply whose result holds a list of MyStarModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.MyStarModel;

import java.util.List;

public class MyStarResponse extends Response {

    public List<MyStarModel> result;



}
