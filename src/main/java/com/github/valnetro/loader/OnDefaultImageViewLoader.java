package com.github.valnetro.loader;

import android.widget.ImageView;

/**
 * 由使用方把 BannerInfo.url 加载进轮播的 ImageView
 */
public interface OnDefaultImageViewLoader {
    void onLoadImageView(ImageView view, Object path);
}
