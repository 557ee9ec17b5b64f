/*
 * Card stack that lays out up to four adapter views centered over each other, with item 0 on top;
 * only that top card can be dragged. The data observer and flyOut set mDirty so the next onLayout
 * rebuilds the cards. mBusy, shared by onLayout and TopCardListener, postpones a rebuild during a
 * drag or animation until finish runs. A fling calls removeFirstObjectInAdapter and then the exit
 * side, and the listeners are called unchecked.
 */
package com.rennevex.ezhuanjiao.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 叠放的卡片：最上面一张可拖动，拖过四分之一宽度松手就向左/右飞出
 * （先 removeFirstObjectInAdapter，再 onLeftCardExit / onRightCardExit），否则弹回；轻点回调 onItemClicked
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {
    /**
     * Cards built per layout; deeper items stay unbuilt until they reach the top four.
     */
    private static final int MAX_VISIBLE = 4;
    /**
     * onAdapterAboutToEmpty fires on any rebuild with this many items or fewer.
     */
    private static final int MIN_ADAPTER_STACK = 3;
    private static final float ROTATION_DEGREES = 15f;

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float scrollProgressPercent);
    }

    public interface OnItemClickListener {
        void onItemClicked(int itemPosition, Object dataObject);
    }

    private Adapter mAdapter;
    private onFlingListener mFlingListener;
    private OnItemClickListener mOnItemClickListener;
    private View mActiveCard;
    private Object mActiveData;
    // 拖动或动画进行中时不重排，结束后再排
    private boolean mBusy, mLayoutPending;
    // 数据变了才重建卡片：卡片里图片加载完也会请求重排，每次都重建就无休止
    private boolean mDirty = true;
    private final TopCardListener mTopCardListener = new TopCardListener();
    private final int mTouchSlop;

    /**
     * Any data change marks the stack stale, and a layout is requested so onLayout rebuilds it.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDirty = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDirty = true;
            requestLayout();
        }
    };

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        mDirty = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mActiveCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    public void setFlingListener(onFlingListener onFlingListener) {
        mFlingListener = onFlingListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public TopCardListener getTopCardListener() {
        return mTopCardListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuild only when the bounds changed or the data is stale; other layout passes, such as
        // those from images loading inside a card, keep the current views.
        if (mAdapter == null || !changed && !mDirty) {
            return;
        }
        // Rebuilding mid-drag would swap the card under the finger; finish replays the pending
        // layout.
        if (mBusy) {
            mLayoutPending = true;
            return;
        }
        mDirty = false;
        removeAllViewsInLayout();
        int count = mAdapter.getCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Built from the deepest visible item up; each view is appended, so item 0, added last, is
        // drawn on top.
        for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
            View card = mAdapter.getView(i, null, this);
            LayoutParams lp = card.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(card, -1, lp, true);
            // Width and height already exclude padding, so padding passed here is 0; a
            // MATCH_PARENT card is measured exactly to the content area.
            card.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, lp.height));
            int l = getPaddingLeft() + (width - card.getMeasuredWidth()) / 2;
            int t = getPaddingTop() + (height - card.getMeasuredHeight()) / 2;
            card.layout(l, t, l + card.getMeasuredWidth(), t + card.getMeasuredHeight());
            // 下面的卡片略小、略靠下，看得出叠放
            card.setScaleX(1f - 0.04f * i);
            card.setScaleY(1f - 0.04f * i);
            card.setTranslationY(card.getMeasuredHeight() * 0.03f * i);
        }
        // The last child is item 0, so the active card and its data match.
        mActiveCard = count > 0 ? getChildAt(getChildCount() - 1) : null;
        mActiveData = count > 0 ? mAdapter.getItem(0) : null;
        if (mActiveCard != null) {
            // Only the top card gets the listener; onTouch also ignores any view that is not the
            // current active card.
            mActiveCard.setOnTouchListener(mTopCardListener);
        }
        if (count <= MIN_ADAPTER_STACK) {
            mFlingListener.onAdapterAboutToEmpty(count);
        }
    }

    /**
     * 最上面那张卡片的拖动处理；selectLeft / selectRight 让它直接飞出
     */
    public class TopCardListener implements OnTouchListener {
        private float downX, downY;
        private boolean moved, touchTopHalf;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v != mActiveCard) {
                return false;
            }
            // Delta from the previous down point; on ACTION_DOWN it is stale but unused.
            float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A second touch during a fly-out or snap-back is refused until finish clears
                    // mBusy.
                    if (mBusy) {
                        return false;
                    }
                    mBusy = true;
                    moved = false;
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // Grabbing the lower half reverses the rotation sign, so the card tilts as if
                    // pivoting from the held point.
                    touchTopHalf = event.getY() < v.getHeight() / 2f;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!moved && Math.hypot(dx, dy) > mTouchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        v.setTranslationX(dx);
                        v.setTranslationY(dy);
                        // Tilt grows with horizontal distance: dragging half the width from the
                        // top half gives 7.5 degrees.
                        v.setRotation(ROTATION_DEGREES * dx / getWidth() * (touchTopHalf ? 1 : -1));
                        // Progress runs from -1 to 1 and is full at a quarter width, the same
                        // distance that triggers a fling.
                        mFlingListener.onScroll(Math.max(-1f, Math.min(1f, dx / (getWidth() / 4f))));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // No drag past the slop: release the busy flag, and only a real up, not a
                    // cancel, counts as a click on item 0.
                    if (!moved) {
                        finish();
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            mOnItemClickListener.onItemClicked(0, mActiveData);
                        }
                    } else if (dx < -getWidth() / 4f) {
                        flyOut(true, dy);
                    } else if (dx > getWidth() / 4f) {
                        flyOut(false, dy);
                    } else {
                        // Below the threshold the card animates back, and mBusy stays set until
                        // the 200ms animation ends.
                        v.animate().translationX(0).translationY(0).rotation(0).setDuration(200).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        mFlingListener.onScroll(0);
                    }
                    return true;
            }
            return false;
        }

        /**
         * Flings the top card without a touch; ignored while no card exists or another gesture is
         * running.
         */
        public void selectLeft() {
            if (mActiveCard != null && !mBusy) {
                mBusy = true;
                flyOut(true, 0);
            }
        }

        public void selectRight() {
            if (mActiveCard != null && !mBusy) {
                mBusy = true;
                flyOut(false, 0);
            }
        }

        private void flyOut(final boolean left, float dy) {
            final View card = mActiveCard;
            final Object data = mActiveData;
            mFlingListener.onScroll(left ? -1f : 1f);
            // Ends one and a half widths off screen, at twice the vertical offset and twice the
            // rotation, over 300ms.
            card.animate().translationX(left ? -getWidth() * 1.5f : getWidth() * 1.5f).translationY(dy * 2)
                    .rotation(left ? -ROTATION_DEGREES * 2 : ROTATION_DEGREES * 2).setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Hide the card and clear mActiveCard so touches on the leaving view
                            // are ignored, release mBusy, tell the listener to drop item 0 and
                            // which side it left, then mark the stack dirty so the next layout
                            // shows the new top card.
                            card.setVisibility(GONE);
                            mActiveCard = null;
                            finish();
                            mFlingListener.removeFirstObjectInAdapter();
                            if (left) {
                                mFlingListener.onLeftCardExit(data);
                            } else {
                                mFlingListener.onRightCardExit(data);
                            }
                            mDirty = true;
                            requestLayout();
                        }
                    });
        }

        private void finish() {
            mBusy = false;
            if (mLayoutPending) {
                mLayoutPending = false;
                requestLayout();
            }
        }
    }
}
