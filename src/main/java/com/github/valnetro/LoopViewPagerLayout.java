/*
 * initializeData builds the ViewPager and dot row; setLoopData then gives the pager LOOPS copies
 * of the list and starts on the middle copy, so page index modulo list size picks the banner.
 * After startLoop, a posted runnable advances one page every loop_ms, skipping while the user
 * drags and jumping back to the middle when it reaches the last page. The pager's private
 * mScroller is replaced by reflection, so the autoScrolling flag can lengthen only the automatic
 * page animation. Calls must go setters, initializeData, setLoopData, then startLoop, with the
 * image loader set before pages are created.
 */
package com.github.valnetro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.github.valnetro.listener.OnBannerItemClickListener;
import com.github.valnetro.loader.OnDefaultImageViewLoader;
import com.github.valnetro.modle.BannerInfo;
import com.github.valnetro.modle.IndicatorLocation;
import com.github.valnetro.modle.LoopStyle;
import com.github.valnetro.utils.L;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 无限循环的轮播图：每 loop_ms 毫秒自动翻到下一张（翻页动画 loop_duration 毫秒），
 * 图片由 OnDefaultImageViewLoader 加载，点击回调 OnBannerItemClickListener，底部圆点指示当前页
 */
public class LoopViewPagerLayout extends FrameLayout {
    /**
     * For example, 5 banners give 5000 pages with the middle at 2500.
     */
    private static final int LOOPS = 1000;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ArrayList<BannerInfo> bannerInfos = new ArrayList<>();
    private OnDefaultImageViewLoader imageViewLoader;
    private OnBannerItemClickListener bannerItemClickListener;
    private int loop_ms = 4000;
    private int loop_duration = 800;
    private IndicatorLocation indicatorLocation = IndicatorLocation.Center;
    /**
     * looping stops startLoop from posting twice; autoScrolling is true only during the automatic
     * setCurrentItem call; dragging mirrors the pager's state.
     */
    private boolean looping, autoScrolling, dragging;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // One banner, or a drag in progress, skips this tick, but the runnable still reposts.
            if (bannerInfos.size() > 1 && !dragging) {
                // For example, size 5 and page 4999: 4999 % 5 = 4, so it jumps to 2504 and then
                // animates to 2505.
                if (viewPager.getCurrentItem() + 1 >= viewPager.getAdapter().getCount()) {
                    // 翻到头了：不带动画回到中间同一张
                    viewPager.setCurrentItem(middle() + viewPager.getCurrentItem() % bannerInfos.size(), false);
                }
                // Relies on the smooth setCurrentItem reaching startScroll within this call, so
                // the flag is cleared right after.
                autoScrolling = true;
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                autoScrolling = false;
            }
            // Reposts every time; only stopLoop's removeCallbacks ends the cycle.
            postDelayed(this, loop_ms);
        }
    };

    public LoopViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoop_ms(int loop_ms) {
        this.loop_ms = loop_ms;
    }

    public void setLoop_duration(int loop_duration) {
        this.loop_duration = loop_duration;
    }

    public void setLoop_style(LoopStyle loop_style) {
    }

    public void setIndicatorLocation(IndicatorLocation indicatorLocation) {
        this.indicatorLocation = indicatorLocation;
    }

    public void setOnLoadImageViewListener(OnDefaultImageViewLoader imageViewLoader) {
        this.imageViewLoader = imageViewLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener bannerItemClickListener) {
        this.bannerItemClickListener = bannerItemClickListener;
    }

    /**
     * 按之前设好的参数建立 ViewPager 与指示点
     */
    public void initializeData(Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        // The gravity is read here, so setIndicatorLocation must come before this call.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | indicatorLocation.gravity);
        lp.bottomMargin = dp(8);
        addView(indicatorLayout, lp);
        // If reflection fails, the error is logged and the default scroller keeps its own
        // durations, so loop_duration has no effect.
        try {
            // 自动翻页用 loop_duration 的动画时长，手指拖动仍用默认时长
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, autoScrolling ? loop_duration : duration);
                }
            });
        } catch (Exception e) {
            L.e("LoopViewPagerLayout", e);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position % bannerInfos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state but DRAGGING, including SETTLING, clears the flag.
                dragging = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
    }

    /**
     * Needs initializeData first, because it fills the dot row and replaces the pager's adapter.
     */
    public void setLoopData(ArrayList<BannerInfo> loopData) {
        bannerInfos = loopData;
        indicatorLayout.removeAllViews();
        for (int i = 0; i < bannerInfos.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicatorLayout.addView(dot, lp);
        }
        viewPager.setAdapter(new LoopAdapter());
        if (bannerInfos.size() > 1) {
            // 从中间开始，两个方向都能翻
            viewPager.setCurrentItem(middle(), false);
        }
        selectIndicator(0);
    }

    /**
     * The first automatic advance happens one loop_ms after this call.
     */
    public void startLoop() {
        if (!looping) {
            looping = true;
            postDelayed(loopRunnable, loop_ms);
        }
    }

    public void stopLoop() {
        looping = false;
        removeCallbacks(loopRunnable);
    }

    private void selectIndicator(int index) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // A fresh drawable per dot on each call: white for the selected dot, half-transparent
            // white for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? Color.WHITE : 0x80FFFFFF);
            indicatorLayout.getChildAt(i).setBackground(dot);
        }
    }

    // 页数取 1000 轮而不是无穷大：ViewPager 跳页时会逐页计算偏移
    private int middle() {
        // size * 500 is a multiple of size, so the start page shows banner 0 and matches the first
        // dot. For example, 3 banners give 1500.
        return bannerInfos.size() * LOOPS / 2;
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // An empty or single-banner list gets no repeated copies, so it cannot loop.
            return bannerInfos.size() > 1 ? bannerInfos.size() * LOOPS : bannerInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Captured for the click handler, so clicks report the banner index rather than the
            // page.
            final int index = position % bannerInfos.size();
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The loader receives the banner's url field as the path.
            imageViewLoader.onLoadImageView(imageView, bannerInfos.get(index).url);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerItemClickListener != null) {
                        bannerItemClickListener.onBannerClick(index, bannerInfos);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
