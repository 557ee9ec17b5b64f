/*
 * Touch listener for a RecyclerView that lets one row at a time be dragged left to reveal controls
 * on its right edge. onInterceptTouchEvent picks the row under ACTION_DOWN, closes a row already
 * open elsewhere and decides when a horizontal drag begins; once it returns true, onTouchEvent
 * scrolls the row and snaps it open or shut on release. The open row is kept in mTargetView and
 * its scroll offset is the state; the Callback supplies the row view under a point, its holder and
 * how far it may slide. An adapter observer resets that row when the data changes.
 */
package com.rennevex.ezhuanjiao.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 列表行左滑露出右侧按钮（如删除）。行布局的根 View 横向滚动，滚动范围由 Callback.getHorizontalRange 给出
 */
public class ItemSlideHelper implements RecyclerView.OnItemTouchListener {

    public interface Callback {
        int getHorizontalRange(RecyclerView.ViewHolder holder);

        RecyclerView.ViewHolder getChildViewHolder(View childView);

        View findTargetView(float x, float y);
    }

    private final Callback mCallback;
    private final int mTouchSlop;
    /**
     * The row currently being dragged or left open; null when none is tracked.
     */
    private View mTargetView;
    /**
     * Down position decides whether a drag starts; mLastX is the previous x used for incremental
     * scrolling.
     */
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;
    /**
     * Only one snap animation runs at a time; a new one cancels the previous.
     */
    private ValueAnimator mAnimator;
    /**
     * The adapter the observer is attached to, so it is registered only once per adapter.
     */
    private RecyclerView.Adapter mObserved;
    // 数据变化后行会被重新绑定，打开的行要先收起
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mTargetView != null) {
                mTargetView.scrollTo(0, 0);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public ItemSlideHelper(Context context, Callback callback) {
        mCallback = callback;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Registers the observer the first time a given adapter is seen.
                if (mObserved != rv.getAdapter()) {
                    mObserved = rv.getAdapter();
                    mObserved.registerAdapterDataObserver(mObserver);
                }
                mDownX = mLastX = x;
                mDownY = y;
                mDragging = false;
                View target = mCallback.findTargetView(x, y);
                if (mTargetView != null && mTargetView != target && mTargetView.getScrollX() != 0) {
                    // 按到别处：先收起已打开的行，这次触摸不再传下去
                    smoothScrollTo(mTargetView, 0);
                    mTargetView = null;
                    return true;
                }
                // A tap left of the revealed controls closes the row, e.g. width 1080 and scrollX
                // 200 close on x below 880, while touches on the controls fall through to the row.
                if (mTargetView != null && mTargetView == target && mTargetView.getScrollX() != 0
                        && x < rv.getWidth() - mTargetView.getScrollX()) {
                    // 点打开行的内容部分：收起
                    smoothScrollTo(mTargetView, 0);
                    return true;
                }
                // The touched row becomes the target even when it is null, i.e. the touch is
                // between rows.
                mTargetView = target;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only after horizontal travel passes the touch slop, outweighs
                // vertical travel, and the row has a non-zero range.
                if (mTargetView != null && !mDragging && Math.abs(x - mDownX) > mTouchSlop
                        && Math.abs(x - mDownX) > Math.abs(y - mDownY) && getRange() > 0) {
                    mDragging = true;
                    mLastX = x;
                    // Stops the RecyclerView's parents, e.g. a ViewPager, from taking the gesture.
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning true routes the rest of the gesture to onTouchEvent.
                return mDragging;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // No target means the gesture was consumed by a close in onInterceptTouchEvent, or no row
        // was hit.
        if (mTargetView == null) {
            return;
        }
        float x = e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // Moving the finger left increases scrollX; the result is clamped to 0..range,
                    // e.g. range 300, scroll 250, 80 px left gives 330, clamped to 300.
                    int scrollX = (int) (mTargetView.getScrollX() + mLastX - x);
                    mTargetView.scrollTo(Math.max(0, Math.min(getRange(), scrollX)), 0);
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Snaps open past half the range, otherwise shut, e.g. range 300: 160 opens to
                    // 300, 140 closes to 0.
                    smoothScrollTo(mTargetView, mTargetView.getScrollX() > getRange() / 2 ? getRange() : 0);
                }
                mDragging = false;
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private int getRange() {
        // The range is asked for the target row's own holder, so rows can reveal different widths.
        return mCallback.getHorizontalRange(mCallback.getChildViewHolder(mTargetView));
    }

    private void smoothScrollTo(final View view, int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The animation runs from the current offset to the target over 200 ms, applying each
        // value with scrollTo.
        mAnimator = ValueAnimator.ofInt(view.getScrollX(), to).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }
}
