/*
 * Reply whose result holds a list of JPModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.JPModel;

import java.util.List;

public class JPListResponse extends Response{

    public List<JPModel> result;
}
