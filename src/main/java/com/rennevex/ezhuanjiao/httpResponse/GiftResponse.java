/*
 * Gift list reply whose result deserializes into GiftModel entries.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.GiftModel;

import java.util.List;

public class GiftResponse extends Response{
    public List<GiftModel> result;
}
