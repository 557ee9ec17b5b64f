/*
 * Binds XYXModel.LikedListBean avatars through HeadAdapter, reading each address from imgUrl and
 * shaping it with CornersTransform(context, 5) instead of a circle.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;

import com.rennevex.ezhuanjiao.models.XYXModel;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

/**
 * 秀一秀详情中点赞人的头像
 */
public class XyxZanAdapter extends HeadAdapter<XYXModel.LikedListBean> {

    public XyxZanAdapter(Context context, List<XYXModel.LikedListBean> list) {
        super(context, list, new CornersTransform(context, 5));
    }

    @Override
    String headUrl(XYXModel.LikedListBean item) {
        return item.imgUrl;
    }
}
