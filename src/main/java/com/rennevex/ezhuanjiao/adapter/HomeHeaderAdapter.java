/*
 * Binds PartyPeople avatars through HeadAdapter, taking each address from userHeadImgUrl and
 * drawing it with a CircleTransform; a null or empty address shows the default head.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;

import com.rennevex.ezhuanjiao.models.PartyPeople;
import com.rennevex.ezhuanjiao.views.CircleTransform;

import java.util.List;

/**
 * 首页活动卡片中参与人的头像
 */
public class HomeHeaderAdapter extends HeadAdapter<PartyPeople> {

    public HomeHeaderAdapter(Context context, List<PartyPeople> list) {
        super(context, list, new CircleTransform(context));
    }

    @Override
    String headUrl(PartyPeople item) {
        return item.userHeadImgUrl;
    }
}
