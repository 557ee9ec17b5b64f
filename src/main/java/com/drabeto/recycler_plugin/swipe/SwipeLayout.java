/*
 * Lays out the first child at full size and an optional second child just to its right, beyond the
 * row's bounds. The second child is revealed by scrolling the row's own content horizontally
 * between 0 and that child's width. Interception claims horizontal drags past touch slop, and taps
 * on the content while open. onTouchEvent then follows the finger and settles open or closed about
 * the halfway point with a 200 ms animator. getScrollX is the only state: 0 is closed, the action
 * width is open, and a tap while closed calls performClick.
 */
package com.drabeto.recycler_plugin.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 可左滑的列表行。第一个子 View 是行内容（占满宽度），第二个子 View 是动作按钮（如删除，宽度自定），
 * 排在内容右边；左滑露出按钮，滑过一半松手即保持打开，否则收回；打开时点内容部分收回。
 * 行的点击监听可以设在 SwipeLayout 自己身上（收起状态下轻点时触发）
 */
public class SwipeLayout extends ViewGroup {
    /**
     * At most one settle animation at a time; cancelled before another starts or a drag moves the
     * row.
     */
    private ValueAnimator animator;
    private final int touchSlop;
    /**
     * downX and downY are set on DOWN; lastX is the X of the previous drag step.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requires at least one child. The row is sized from the content, then the content is
        // re-measured to fill it exactly.
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        if (getChildCount() > 1) {
            View action = getChildAt(1);
            // MATCH_PARENT gives the action the full row width, WRAP_CONTENT at most that width,
            // and a pixel value exactly that value; its height always equals the row's.
            action.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, action.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        if (getChildCount() > 1) {
            View action = getChildAt(1);
            // The action starts at x equal to the content width, so it is hidden until scrolled.
            action.layout(content.getMeasuredWidth(), 0, content.getMeasuredWidth() + action.getMeasuredWidth(), action.getMeasuredHeight());
        }
    }

    /**
     * With no action the range is 0, and drags are not intercepted.
     */
    private int getRange() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    public void open() {
        smoothScrollTo(getRange());
    }

    public void close() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        stopAnimation();
        animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // While open, the action's left edge shows at width minus scrollX. With width 1000
                // and scroll 200, a touch at x under 800 hits the content; claiming it keeps
                // children from clicking, and on UP the row closes.
                if (getScrollX() != 0 && ev.getX() < getWidth() - getScrollX()) {
                    // 打开时点内容：收回，不当作点击
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Horizontal must dominate vertical, so list scrolls still reach the parent.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY) && getRange() > 0) {
                    dragging = true;
                    lastX = ev.getX();
                    // Stops the parent list from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN routes the rest of the gesture here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here only the horizontal distance is checked, unlike interception.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    stopAnimation();
                    // Moving left raises scrollX, clamped to 0 through range. For example, range
                    // 200, scroll 50, finger 30 px left gives 80.
                    scrollTo((int) Math.max(0, Math.min(getRange(), getScrollX() + lastX - ev.getX())), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // More than half revealed stays open.
                    if (getScrollX() > getRange() / 2) {
                        open();
                    } else {
                        close();
                    }
                } else if (getScrollX() != 0) {
                    close();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
