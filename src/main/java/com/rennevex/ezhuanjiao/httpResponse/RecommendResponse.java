/*
 * Recommendation list reply; it has no code or errorMsg fields.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.RecommendModel;

import java.util.List;

public class RecommendResponse {


    public List<RecommendModel> result;
}
