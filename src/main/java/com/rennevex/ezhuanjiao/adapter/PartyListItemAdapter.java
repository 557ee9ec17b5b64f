/*
 * Feeds a list of label strings to an AdapterView such as a grid, one TextView row per string.
 * Rows are reused through the convertView and tag-held ViewHolder pattern.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;

import java.util.List;

/**
 * 组局标签(CheckboxLable)网格，用于ScrollGridView
 */
public class PartyListItemAdapter extends BaseAdapter {

    private List<String> list;
    private LayoutInflater mInflater;

    public PartyListItemAdapter(Context context, List<String> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated, its TextView is looked up once, and the holder is stored as the
        // tag. Recycled rows fetch that holder back instead of searching the view tree again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_party_check_item, parent, false);
            holder = new ViewHolder();
            holder.txtContent = (TextView) convertView.findViewById(R.id.item_party_recycler_txt_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtContent.setText(list.get(position));
        return convertView;
    }

    class ViewHolder {
        private TextView txtContent;
    }
}
