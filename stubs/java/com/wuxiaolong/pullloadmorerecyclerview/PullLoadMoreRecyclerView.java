// Stand-in for PullLoadMoreRecyclerView (com.wuxiaolong:pullloadmorerecyclerview, not served by any
// registry here): a RecyclerView inside a SwipeRefreshLayout with a "loading more" footer below it.
// Pulling down calls onRefresh; scrolling down to the last row (or loadMore()) calls onLoadMore;
// setPullLoadMoreCompleted() ends either.
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipe;
    private final RecyclerView recyclerView;
    private final LinearLayout footer;
    private final TextView footerText;
    private PullLoadMoreListener listener;
    private boolean pushRefreshEnable = true, refreshing, loadingMore;

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swipe = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipe.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        footer.setPadding(pad, pad, pad, pad);
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        footerText = new TextView(context);
        footerText.setPadding(pad, 0, 0, 0);
        footer.addView(footerText);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                // Only LinearLayoutManager and its subclass GridLayoutManager can start load-more
                // here, while the library's scroll listener also handles
                // StaggeredGridLayoutManager.
                if (dy > 0 && lm instanceof LinearLayoutManager && lm.getItemCount() > 0
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= lm.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        swipe.setRefreshing(refreshing);
    }

    public void setPullRefreshEnable(boolean enable) {
        swipe.setEnabled(enable);
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public void setFooterViewText(CharSequence text) {
        footerText.setText(text);
    }

    public void setFooterViewBackgroundColor(int colorRes) {
        footer.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /** Pull-down refresh, as the swipe gesture starts it. */
    public void refresh() {
        if (loadingMore || listener == null) {
            swipe.setRefreshing(false);
            return;
        }
        refreshing = true;
        swipe.setRefreshing(true);
        listener.onRefresh();
    }

    /** Load the next page, as scrolling to the last row starts it. */
    public void loadMore() {
        if (!pushRefreshEnable || refreshing || loadingMore || listener == null) return;
        loadingMore = true;
        footer.setVisibility(VISIBLE);
        listener.onLoadMore();
    }

    public void setPullLoadMoreCompleted() {
        refreshing = false;
        loadingMore = false;
        swipe.setRefreshing(false);
        footer.setVisibility(GONE);
    }
}
