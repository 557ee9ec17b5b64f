/*
 * Feeds an image carousel from a list of ImageCarousel entries. It creates a plain ImageView for
 * each page and binds that page's url to it with the xUtils image loader. With infinite looping
 * on, getCount reports Integer.MAX_VALUE and getPosition wraps each page number back into the
 * list.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennevex.ezhuanjiao.models.ImageCarousel;

import java.util.List;

import org.xutils.x;

/**
 * 图片轮播的适配器
 */

public class ImgCarouserlAdapter extends RecyclingPagerAdapter {

    private boolean isInfiniteLoop;
    private List<ImageCarousel> list;
    private Context context;

    public ImgCarouserlAdapter(Context context, List<ImageCarousel> list) {
        this.context = context;
        this.list = list;
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : list.size();
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // For example, with 3 images, page 7 maps to 7 % 3 = 1, which is the second image.
        return isInfiniteLoop ? position % list.size() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        // A null convertView means there is no view to reuse. The holder is stored as the view's
        // tag so that a reused view returns it.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = new ImageView(context);
            holder.imageView = (ImageView) convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        x.image().bind(holder.imageView,list.get(getPosition(position)).url);

        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ImgCarouserlAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

}
