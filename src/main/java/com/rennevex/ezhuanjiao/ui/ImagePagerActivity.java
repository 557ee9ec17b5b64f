/*
 * Full-screen image viewer. It reads an array of image URLs and a starting index from the
 * launching intent and shows each URL as a zoomable page in a ViewPager, keeping an "n/total"
 * indicator in step as pages change. The adapter creates one TouchImageView per page on demand and
 * removes it when the pager discards it. Tapping any image finishes the activity with a zoom-out
 * exit.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.views.TouchImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 图片浏览：左右滑动查看多张图片，可缩放，单击关闭
 */
@ContentView(R.layout.activity_image_pager)
public class ImagePagerActivity extends BaseActivity {

    @ViewInject(R.id.act_imagepager_vp)
    private ViewPager viewPager;
    @ViewInject(R.id.act_imagepager_txt_indicator)
    private TextView txtIndicator;

    private String[] urls;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // urls must be assigned before the adapter is attached, because getCount and
        // instantiateItem read it.
        urls = getIntent().getStringArrayExtra("image_urls");
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first of four pages shows "1/4".
                txtIndicator.setText((position + 1) + "/" + urls.length);
            }
        });
        // Selecting the page that is already current, such as index 0, does not fire
        // onPageSelected, so the indicator is also set directly below. For example, index 2 of 5
        // URLs shows "3/5".
        int index = getIntent().getIntExtra("image_index", 0);
        viewPager.setCurrentItem(index);
        txtIndicator.setText((index + 1) + "/" + urls.length);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView imageView = new TouchImageView(ImagePagerActivity.this, null);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    // Called right after finish so that the closing transition uses no enter
                    // animation and the zoom_out exit animation.
                    overridePendingTransition(0, R.anim.zoom_out);
                }
            });
            // Glide shows pic_loading while loading and ic_load_error on failure, and dontAnimate
            // switches off its transition animation into the zoomable view.
            Glide.with(ImagePagerActivity.this).load(urls[position]).placeholder(R.mipmap.pic_loading).error(R.mipmap.ic_load_error).dontAnimate().into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
