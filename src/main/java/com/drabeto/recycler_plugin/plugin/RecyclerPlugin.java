/*
 * Chains header adapters around a base adapter: each createHeader wraps the current outermost
 * adapter, so the last header created sits at position 0 and earlier ones follow it.
 * getLastAdapter should be read after every createHeader call, since only the returned wrapper
 * shows all headers. An observer on the base adapter snaps each SwipeLayout row back to closed on
 * a full change or a removal, so open rows are not left over changed data.
 */
package com.drabeto.recycler_plugin.plugin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drabeto.recycler_plugin.swipe.SwipeLayout;

/**
 * 给 RecyclerView 的 Adapter 套上插件：createHeader 在列表顶部加一个头部 View，
 * getLastAdapter 返回最外层的 Adapter 交给 RecyclerView。数据变化时收起打开的 SwipeLayout 行
 */
public class RecyclerPlugin {
    /**
     * Only its current children are scanned when closing rows.
     */
    private final RecyclerView recyclerView;
    /**
     * Outermost wrapper so far; starts as the base adapter.
     */
    private RecyclerView.Adapter lastAdapter;

    public RecyclerPlugin(Context context, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.recyclerView = recyclerView;
        this.lastAdapter = adapter;
        // Registered on the base adapter only, so only changes reported by the base adapter close
        // rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                closeSwipeRows();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                closeSwipeRows();
            }
        });
    }

    /**
     * Covers attached rows whose item view is itself a SwipeLayout; scrollTo snaps closed with no
     * animation.
     */
    private void closeSwipeRows() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (recyclerView.getChildAt(i) instanceof SwipeLayout) {
                recyclerView.getChildAt(i).scrollTo(0, 0);
            }
        }
    }

    public void createHeader(View header) {
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // For example, createHeader(A) then createHeader(B) yields B, A, then the items.
        lastAdapter = new HeaderAdapter(lastAdapter, header);
    }

    public RecyclerView.Adapter getLastAdapter() {
        return lastAdapter;
    }

    /**
     * 位置 0 是头部，其余位置减一交给里面的 Adapter
     */
    private static class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Static, so every HeaderAdapter in the process takes the next value: MIN_VALUE, MIN_VALUE
         * + 1, and so on, with no reset.
         */
        private static int nextType = Integer.MIN_VALUE;
        /**
         * Fixed at construction, keeping each wrapper's header type distinct from other wrappers'.
         */
        private final int headerType = nextType++;
        private final RecyclerView.Adapter inner;
        private final View header;

        HeaderAdapter(RecyclerView.Adapter inner, View header) {
            this.inner = inner;
            this.header = header;
            // Inner positions move down by one for the header.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? headerType : inner.getItemViewType(position - 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == headerType) {
                // The header View itself becomes the holder's itemView, so it can sit in only one
                // holder.
                return new RecyclerView.ViewHolder(header) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 has nothing to bind.
            if (position > 0) {
                inner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the header even when the inner adapter is empty.
            return inner.getItemCount() + 1;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }
    }
}
