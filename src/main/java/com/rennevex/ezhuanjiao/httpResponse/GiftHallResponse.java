/*
 * Gift hall reply that carries its entries as a list of GiftHallModel.
 */
package com.rennevex.ezhuanjiao.httpResponse;

import com.rennevex.ezhuanjiao.models.GiftHallModel;

import java.util.List;

public class GiftHallResponse extends Response{


    public List<GiftHallModel> result;



}
