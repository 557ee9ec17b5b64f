/*
 * Shop detail reply holding a single ShopDetail as its result.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.ShopDetail;

public class ShopDetailResponse extends Response {

    public ShopDetail result;
}
