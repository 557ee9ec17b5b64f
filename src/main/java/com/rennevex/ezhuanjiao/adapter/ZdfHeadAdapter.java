/*
 * Binds manager head images for merchant list items by handing HeadAdapter a circle transform and
 * reading each item's managerheadurl field as the image URL.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;

import com.rennevex.ezhuanjiao.models.ZDFModel;
import com.rennevex.ezhuanjiao.views.CircleTransform;

import java.util.List;

/**
 * 商家列表中掌柜的头像
 */
public class ZdfHeadAdapter extends HeadAdapter<ZDFModel.MnrBean> {

    public ZdfHeadAdapter(Context context, List<ZDFModel.MnrBean> list) {
        super(context, list, new CircleTransform(context));
    }

    @Override
    String headUrl(ZDFModel.MnrBean item) {
        return item.managerheadurl;
    }
}
