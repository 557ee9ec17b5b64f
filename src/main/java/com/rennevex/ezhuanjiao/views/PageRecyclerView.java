/*
 * Horizontally paged grid for panels such as a gift picker. A horizontal GridLayoutManager with
 * rows spans lays items out column by column; PageAdapter pads the data to whole pages and remaps
 * positions so each page reads row by row. An item decoration adds the side margins so each page
 * is exactly one view width, and an accumulated scroll offset is used to snap to pages after drags
 * and flings and to keep an optional PageIndicatorView in step. setPageSize, setPageMargin and
 * setIndicator should be called before setAdapter, because the adapter and indicator read those
 * values.
 */
package com.rennevex.ezhuanjiao.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 横向分页的网格（如礼物面板）：每页 rows 行 columns 列，按页滑动，左右留 pageMargin，配 PageIndicatorView 显示页码
 */
public class PageRecyclerView extends RecyclerView {
    private int rows = 1, columns = 1;
    private int pageMargin;
    /**
     * Horizontal offset summed from onScrolled deltas; used instead of asking the layout manager.
     */
    private int scrollX;
    /**
     * Page last snapped to, kept within 0..pages-1.
     */
    private int currentPage;
    private PageIndicatorView indicator;

    public interface CallBack {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

        void onItemClickListener(View view, int position);

        void onItemLongClickListener(View view, int position);
    }

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, State state) {
                // Within a page, adapter positions go down each column first, so index / rows is
                // the column, e.g. rows 2, columns 4: position 13 gives index 5, column 2.
                int column = (parent.getChildAdapterPosition(view) % (rows * columns)) / rows;
                // 除不尽的像素给最后一列，保证每页正好一屏宽
                int rest = (parent.getLayoutManager().getWidth() - 2 * pageMargin) % columns;
                // The first column gets the left margin and the last the right margin plus the
                // remainder, e.g. width 1080, margin 20, columns 3: cells of 346 plus 2 extra
                // pixels add up to 1080.
                outRect.set(column == 0 ? pageMargin : 0, 0, column == columns - 1 ? pageMargin + rest : 0, 0);
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollX += dx;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops off a page boundary it snaps to the nearest page, e.g.
                // width 1080 and scrollX 1700 give 1.57, which rounds to page 2.
                if (newState == SCROLL_STATE_IDLE && getWidth() > 0 && scrollX != currentPage * getWidth()) {
                    // 拖动松手后对齐到最近的一页
                    scrollToPage(Math.round((float) scrollX / getWidth()));
                }
            }
        });
    }

    public void setPageSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        // Rows become the span count of a horizontal grid, and a new layout manager replaces any
        // earlier one.
        setLayoutManager(new GridLayoutManager(getContext(), rows, GridLayoutManager.HORIZONTAL, false));
    }

    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    public void setIndicator(PageIndicatorView indicator) {
        this.indicator = indicator;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // 快速滑动翻一页
        int page = currentPage + (velocityX > 0 ? 1 : -1);
        scrollToPage(page);
        return true;
    }

    private void scrollToPage(int page) {
        // The item count is already padded to whole pages, so dividing gives the page count; with
        // no adapter or no items the clamp below leaves page 0.
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount() / (rows * columns);
        currentPage = Math.max(0, Math.min(count - 1, page));
        // The distance comes from the tracked offset, e.g. page 2, width 1080, scrollX 1700
        // scrolls 460 px right.
        smoothScrollBy(currentPage * getWidth() - scrollX, 0);
        if (indicator != null) {
            indicator.setSelectedPage(currentPage);
        }
    }

    private void updateIndicator(int itemCount) {
        if (indicator != null) {
            // Rebuilds the dots for the new page count and pulls currentPage back inside it.
            int pages = itemCount / (rows * columns);
            indicator.initIndicator(pages);
            currentPage = Math.max(0, Math.min(pages - 1, currentPage));
            indicator.setSelectedPage(currentPage);
        }
    }

    /**
     * 把数据补齐到整页；横向网格先竖排，这里换算成每页内按行排列
     */
    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<?> dataList;
        private final CallBack callBack;

        public PageAdapter(List<?> dataList, CallBack callBack) {
            this.dataList = dataList;
            this.callBack = callBack;
            // The adapter observes itself so notifyDataSetChanged rebuilds the dots; range
            // notifications don't reach this observer.
            registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateIndicator(getItemCount());
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = callBack.onCreateViewHolder(parent, viewType);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Cell width is the page width minus both margins divided by columns, e.g. (1080 - 40)
            // / 4 = 260.
            lp.width = (getLayoutManager().getWidth() - 2 * pageMargin) / columns;
            holder.itemView.setLayoutParams(lp);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            int page = position / (rows * columns);
            int index = position % (rows * columns);
            // Turns column-first adapter order into row-first data order, e.g. rows 2, columns 3:
            // position 7 is page 1, index 1 and shows data 9.
            final int dataIndex = page * rows * columns + (index % rows) * columns + index / rows;
            // Padding cells keep their space but are hidden, and their listeners are cleared
            // because recycled holders may still carry old ones.
            if (dataIndex >= dataList.size()) {
                holder.itemView.setVisibility(INVISIBLE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                return;
            }
            holder.itemView.setVisibility(VISIBLE);
            callBack.onBindViewHolder(holder, dataIndex);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onItemClickListener(v, dataIndex);
                }
            });
            holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callBack.onItemLongClickListener(v, dataIndex);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            int pageSize = rows * columns;
            // Rounds up to whole pages, e.g. 7 items with 6 per page give 12 positions.
            return (dataList.size() + pageSize - 1) / pageSize * pageSize;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The dots are built from the new adapter's count, so the indicator and page size must
        // already be set.
        updateIndicator(adapter.getItemCount());
    }
}
