package com.github.valnetro.listener;

import com.github.valnetro.modle.BannerInfo;

import java.util.ArrayList;

/**
 * 点击轮播图：index 为 BannerInfo 在 banners 里的下标
 */
public interface OnBannerItemClickListener {
    void onBannerClick(int index, ArrayList<BannerInfo> banner);
}
