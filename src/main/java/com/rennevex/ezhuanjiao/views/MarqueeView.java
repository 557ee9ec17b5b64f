/*
 * Vertically scrolling notice bar built on ViewFlipper. startWithList creates one single-line text
 * view per notice, and a self-posted runnable flips to the next one every 3 seconds with an upward
 * slide. The timer is stopped when the view is detached and restarted when it is attached again.
 * Tapping the visible notice reports its index and view to the listener.
 */
package com.rennevex.ezhuanjiao.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 竖直滚动的公告条：每 3 秒向上翻一条，点击回调当前条目
 */
public class MarqueeView extends ViewFlipper {

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    /**
     * Must be set before a notice is tapped; the click handler calls it without a null check.
     */
    private OnItemClickListener onItemClickListener;
    // 自己定时翻页（ViewFlipper 的 startFlipping 还要看窗口是否可见）
    private final Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            // showNext wraps from the last child back to the first, so the list cycles.
            showNext();
            postDelayed(this, 3000);
        }
    };

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The new notice slides in from one full height below, while the old one slides out one
        // height upward.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        // RELATIVE_TO_SELF values are fractions of the view's own size, so 1 means one full
        // height.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void startWithList(List<String> notices) {
        // Clearing the pending flip and the old children first keeps repeated calls from stacking
        // timers or notices.
        removeCallbacks(flipRunnable);
        removeAllViews();
        for (int i = 0; i < notices.size(); i++) {
            final int position = i;
            final TextView textView = new TextView(getContext());
            textView.setText(notices.get(i));
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is the notice's index in the list passed in.
                    onItemClickListener.onItemClick(position, textView);
                }
            });
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // With zero or one notice there is nothing to flip, so no timer is posted.
        if (notices.size() > 1) {
            postDelayed(flipRunnable, 3000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a reattach from leaving two timers running.
        removeCallbacks(flipRunnable);
        if (getChildCount() > 1) {
            postDelayed(flipRunnable, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops flipping while the view is off screen.
        removeCallbacks(flipRunnable);
    }
}
