/*
 * Row of round page dots centered horizontally for the paged grid. initIndicator creates one dot
 * per page, and setSelectedPage colors the dots, dark for the chosen page and light for the
 * others. Dots have no background until setSelectedPage runs, so it has to follow initIndicator.
 */
package com.rennevex.ezhuanjiao.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * PageRecyclerView 的页码圆点
 */
public class PageIndicatorView extends LinearLayout {

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    void initIndicator(int count) {
        removeAllViews();
        // 6 dp in pixels, e.g. density 2 gives 12 px dots with 6 px margins on every side.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, lp);
        }
    }

    /**
     * A new oval drawable is made for every dot on each call; a page outside 0..count-1 leaves all
     * dots light.
     */
    void setSelectedPage(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == page ? Color.parseColor("#666666") : Color.parseColor("#cccccc"));
            getChildAt(i).setBackground(dot);
        }
    }
}
