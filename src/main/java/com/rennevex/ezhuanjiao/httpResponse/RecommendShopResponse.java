/*
 * Shop recommendation reply whose result holds a list of RecommendShopModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.RecommendShopModel;

import java.util.List;

public class RecommendShopResponse extends Response {

    public List<RecommendShopModel> result;


}
