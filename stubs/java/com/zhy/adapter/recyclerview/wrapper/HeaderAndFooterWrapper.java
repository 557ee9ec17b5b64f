// Stand-in for com.zhy base-rvadapter's HeaderAndFooterWrapper (not served by any registry here):
// shows the added header views above and footer views below the wrapped adapter's rows.
package com.zhy.adapter.recyclerview.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int BASE_HEADER = 100000, BASE_FOOTER = 200000;
    private final List<View> headers = new ArrayList<>(), footers = new ArrayList<>();
    private final RecyclerView.Adapter inner;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        inner = adapter;
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    public void addFootView(View view) {
        footers.add(view);
    }

    private int innerCount() {
        return inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return BASE_HEADER + position;
        if (position >= headers.size() + innerCount()) return BASE_FOOTER + position - headers.size() - innerCount();
        return inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fixed = viewType >= BASE_FOOTER && viewType - BASE_FOOTER < footers.size() ? footers.get(viewType - BASE_FOOTER)
                : viewType >= BASE_HEADER && viewType - BASE_HEADER < headers.size() ? headers.get(viewType - BASE_HEADER) : null;
        if (fixed != null) {
            if (fixed.getParent() instanceof ViewGroup) ((ViewGroup) fixed.getParent()).removeView(fixed);
            return new RecyclerView.ViewHolder(fixed) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size() || position >= headers.size() + innerCount()) return;
        inner.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public int getItemCount() {
        return headers.size() + innerCount() + footers.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // This only forwards to the wrapped adapter. The library also gives header and footer rows
        // the full span in a GridLayoutManager, which this stub does not.
        inner.onAttachedToRecyclerView(recyclerView);
    }
}
