/*
 * Reply holding a list of ScrollBean; it lacks the code and errorMsg fields.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.ScrollBean;

import java.util.List;

public class ScrollResponse {

    public List<ScrollBean> result;
}
