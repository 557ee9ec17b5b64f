/*
 * Home-page image carousel built on LoopViewPagerLayout. It advances every 3 seconds and loads
 * each page image with Glide using center crop. Calling setImagesUrl replaces the data and starts
 * looping.
 */
package com.rennevex.ezhuanjiao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.valnetro.LoopViewPagerLayout;
import com.github.valnetro.loader.OnDefaultImageViewLoader;
import com.github.valnetro.modle.BannerInfo;

import java.util.ArrayList;

/**
 * 首页图片轮播：给一组图片地址即开始循环播放（基于 LoopViewPagerLayout）
 */
public class Kanner extends LoopViewPagerLayout {

    public Kanner(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loop interval in milliseconds.
        setLoop_ms(3000);
        initializeData(context);
        setOnLoadImageViewListener(new OnDefaultImageViewLoader() {
            @Override
            public void onLoadImageView(ImageView view, Object path) {
                // The path from the banner entry goes straight to Glide, scaled to fill the page
                // with center crop.
                Glide.with(context).load(path).centerCrop().into(view);
            }
        });
    }

    public void setImagesUrl(String[] imagesUrl) {
        ArrayList<BannerInfo> list = new ArrayList<>();
        for (String url : imagesUrl) {
            // Each entry carries its URL and an empty title.
            list.add(new BannerInfo<>(url, ""));
        }
        setLoopData(list);
        // Looping starts as soon as the data is set, so callers need no separate start call.
        startLoop();
    }
}
