/*
 * Base adapter for IndexableStickyListView whose rows are a mixed list: String entries are group
 * titles and all others are entities, each dispatched to its abstract view method.
 */
package me.yokeyword.indexablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * IndexableStickyListView 的行：组标题行（String）和内容行（T）。子类只负责画这两种行，
 * 行的内容由 IndexableStickyListView.bindDatas / searchTextChange 填入
 */
public abstract class IndexBarAdapter<T extends IndexEntity> extends BaseAdapter {
    /**
     * Replaced wholesale by IndexableStickyListView.showRows.
     */
    List<Object> items = new ArrayList<>();

    /** 组标题行（吸顶标题也用它画），convertView 可复用时应复用 */
    protected abstract View getTitleView(String title, View convertView, ViewGroup parent);

    /** 内容行 */
    protected abstract View getContentView(T entity, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0 and 1 keep title and content views in separate recycling pools, so convertView
        // always matches the row kind.
        return items.get(position) instanceof String ? 0 : 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        // The cast is unchecked; items must hold only Strings and T.
        return item instanceof String ? getTitleView((String) item, convertView, parent) : getContentView((T) item, convertView, parent);
    }
}
