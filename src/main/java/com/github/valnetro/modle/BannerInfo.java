package com.github.valnetro.modle;

/**
 * 一张轮播图：url 交给 OnDefaultImageViewLoader 加载，title 由使用方自定（如店铺 id）
 */
public class BannerInfo<T> {
    public T url;
    public String title;

    public BannerInfo(T url, String title) {
        this.url = url;
        this.title = title;
    }
}
