/*
 * Wraps any adapter so positions run headers, then the inner items, then one loading footer that
 * exists only while loading is true. When scrolling settles with the last position visible, it
 * sets loading, inserts and shows the footer and calls onLoadMore; loadMoreComplate clears the
 * flag and refreshes. While the list is at its top, downward drags stretch the header image. On
 * release the image animates back to its rest height, first calling onRefresh if it was pulled
 * past the midpoint between rest and maximum height. The rest height is measured on the first
 * move, not at construction.
 */
package com.cydario.rfview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带头部的列表：滑到底自动加载更多（显示“正在加载...”直到 loadMoreComplate），
 * 在顶部下拉时把头部图片拉高（最多 scaleRatio 倍），松手弹回；允许刷新时拉过一半松手即 onRefresh
 */
public class AnimRFRecyclerView extends RecyclerView {

    /**
     * Callbacks: onRefresh fires on releasing a far enough pull, onLoadMore on reaching the end
     * while idle.
     */
    public interface LoadDataListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * List order is adapter order, so a header's index is both its position and its view type
     * offset.
     */
    private final List<View> headerViews = new ArrayList<>();
    /**
     * Built once and shared by every footer holder, so at most one footer can be on screen.
     */
    private final TextView footerView;
    private WrapAdapter wrapAdapter;
    private LoadDataListener loadDataListener;
    private boolean refreshEnable = true;
    /**
     * While true the adapter counts the footer, and onScrollStateChanged starts no further load
     * until loadMoreComplate clears it.
     */
    private boolean loading;
    private ImageView headerImage;
    /**
     * Rest height of the header image; 0 until a move can measure it, and pulling stays off while
     * it is 0.
     */
    private int headerImageHeight;
    /**
     * Maximum stretch as a multiple of rest height. With the default 1 the clamp min(h * 1, ...)
     * keeps the height at h, so nothing stretches and no refresh fires.
     */
    private float scaleRatio = 1f;
    /**
     * Raw screen Y of the previous event; -1 means no gesture is being tracked.
     */
    private float lastY = -1;

    public AnimRFRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        footerView.setText("正在加载...");
        footerView.setGravity(Gravity.CENTER);
        // 12 dp in pixels, for example 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Headers added after setAdapter appear through a full refresh of the wrapper.
     */
    public void addHeaderView(View view) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The adapter must be non-null, because the wrapper registers an observer on it at once.
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public void setHeaderImage(ImageView headerImage) {
        this.headerImage = headerImage;
    }

    /**
     * Requires setAdapter first; the full refresh drops the footer because the count no longer
     * includes it.
     */
    public void loadMoreComplate() {
        if (loading) {
            loading = false;
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Before the footer exists, count - 1 is the last real row. For example, 2 headers and 10
        // items give count 12, and seeing position 11 triggers. The layout manager must be a
        // LinearLayoutManager, or the cast fails.
        if (state == SCROLL_STATE_IDLE && loadDataListener != null && !loading && wrapAdapter != null
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == wrapAdapter.getItemCount() - 1) {
            loading = true;
            // With loading now true the count is 13, so position 12 is the new footer.
            wrapAdapter.notifyItemInserted(wrapAdapter.getItemCount() - 1);
            scrollToPosition(wrapAdapter.getItemCount() - 1);
            loadDataListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (headerImage != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = e.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move with no recorded DOWN takes its own Y as the baseline, giving dy 0.
                    if (lastY < 0) {
                        lastY = e.getRawY();
                    }
                    float dy = e.getRawY() - lastY;
                    lastY = e.getRawY();
                    // Measured on the first move, before any stretch has changed the height.
                    if (headerImageHeight == 0) {
                        headerImageHeight = headerImage.getHeight();
                    }
                    int height = headerImage.getLayoutParams().height;
                    boolean pulled = height > headerImageHeight;
                    // Stretch only at the top, and only for a downward move or a further move
                    // while already stretched, so pushing up shrinks it back. When not stretched,
                    // the base is the rest height rather than the layout param, which may hold
                    // WRAP_CONTENT. For example, h 200, ratio 1.5, dy 40 gives min(300, 220) =
                    // 220. Returning true keeps the list from scrolling.
                    if (!canScrollVertically(-1) && headerImageHeight > 0 && (dy > 0 || pulled)) {
                        setHeaderImageHeight((int) Math.max(headerImageHeight,
                                Math.min(headerImageHeight * scaleRatio, (pulled ? height : headerImageHeight) + dy / 2)));
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastY = -1;
                    // Only a stretched image needs the snap-back.
                    if (headerImageHeight > 0 && headerImage.getLayoutParams().height > headerImageHeight) {
                        if (refreshEnable && loadDataListener != null
                                && headerImage.getLayoutParams().height >= headerImageHeight * (1 + scaleRatio) / 2) {
                            loadDataListener.onRefresh();
                        }
                        // Animates back over 300 ms; afterwards the height stays as the explicit
                        // pixel value h.
                        ValueAnimator animator = ValueAnimator.ofInt(headerImage.getLayoutParams().height, headerImageHeight).setDuration(300);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                setHeaderImageHeight((Integer) animation.getAnimatedValue());
                            }
                        });
                        animator.start();
                    }
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    /**
     * Writing into the existing layout params needs requestLayout to take effect.
     */
    private void setHeaderImageHeight(int height) {
        headerImage.getLayoutParams().height = height;
        headerImage.requestLayout();
    }

    /**
     * 头部 + 数据 + 加载中的脚部
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * Header i gets type TYPE_HEADER + i, so inner view types must avoid MIN_VALUE through
         * MIN_VALUE + header count.
         */
        private static final int TYPE_FOOTER = Integer.MIN_VALUE;
        private static final int TYPE_HEADER = Integer.MIN_VALUE + 1;
        private final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            // Inner positions are shifted by the header count; moves fall back to a full refresh.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                // 每个头部一个类型，类型值里带着它的下标
                return TYPE_HEADER + position;
            }
            // This position only exists while loading adds one to the count.
            if (position == headerViews.size() + inner.getItemCount()) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position - headerViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new ViewHolder(footerView) {
                };
            }
            // Recovers the header index from the type offset.
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                return new ViewHolder(headerViews.get(viewType - TYPE_HEADER)) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Headers and the footer carry no data to bind.
            int index = position - headerViews.size();
            if (index >= 0 && index < inner.getItemCount()) {
                inner.onBindViewHolder(holder, index);
            }
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount() + (loading ? 1 : 0);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }
    }
}
