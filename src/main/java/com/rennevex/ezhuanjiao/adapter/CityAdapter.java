/*
 * Supplies the views for an indexed city list built on IndexBarAdapter. The base class calls
 * getTitleView for each group header string and getContentView for each CityEntity. Both methods
 * reuse the recycled row when one is passed in.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.models.CityEntity;

import me.yokeyword.indexablelistview.IndexBarAdapter;

/**
 * 切换城市列表：组标题行(字母、自动定位、热门城市)和城市行
 */
public class CityAdapter extends IndexBarAdapter<CityEntity> {

    private LayoutInflater mInflater;

    public CityAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    protected View getTitleView(String title, View convertView, ViewGroup parent) {
        // Inflate only when no recycled view is given. The layout root must itself be a TextView,
        // because the cast below assumes it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_city_title, parent, false);
        }
        ((TextView) convertView).setText(title);
        return convertView;
    }

    @Override
    protected View getContentView(CityEntity entity, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_city, parent, false);
        }
        ((TextView) convertView).setText(entity.getName());
        return convertView;
    }
}
