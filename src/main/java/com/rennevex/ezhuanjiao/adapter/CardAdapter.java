/*
 * Supplies CardModel entries to an AdapterView, reusing convert views through a holder stored in
 * each view's tag. Each row shows a rounded avatar loaded with Glide and the nickname joined to a
 * sex label; the distance text is hidden on every bind. The list is used as given, and getCount
 * reads its size directly.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.models.CardModel;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

public class CardAdapter extends BaseAdapter {

    private Context mContext;
    private List<CardModel> list;

    public CardAdapter(Context context, List<CardModel> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Calls size directly, so the list passed in must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow position rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookups happen only for a fresh view; the holder saved with setTag
        // lets reused views skip findViewById.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE)).inflate(R.layout
                    .act_pushpeople_recycler_item, parent, false);
            holder = new ViewHolder();
            holder.mCardImageView = (ImageView) convertView.findViewById(R.id
                    .item_act_pushpeople_image_head);
            holder.mCardName = (TextView) convertView.findViewById(R.id.item_act_pushpeople_txt_name);
            holder.mCardDistance = (TextView) convertView.findViewById(R.id
                    .item_act_pushpeople_txt_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CardModel cardModel = list.get(position);
        // An empty headImgUrl loads the bundled default; both paths apply the same corner
        // transform and skip the fade animation.
        if (!"".equals(cardModel.headImgUrl)) {
            //Glide加载
            Glide.with(mContext)
                    .load(cardModel.headImgUrl)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .transform(new CornersTransform(mContext, 10))
                    .dontAnimate()
                    .into(holder.mCardImageView);
        } else {
            //Glide加载
            Glide.with(mContext)
                    .load(R.mipmap.ic_header_default)
                    .transform(new CornersTransform(mContext, 10))
                    .dontAnimate()
                    .into(holder.mCardImageView);
        }

        // sex 0 maps to "男" and any other value to "女"; for example, sex 1 with a nickname gives
        // the nickname, a full-width comma, then "女".
        String sex = null;
        if (cardModel.sex == 0) {
            sex = "男";
        } else {
            sex = "女";
        }
        holder.mCardName.setText(cardModel.nickname + "，" + sex);
        // Hidden on each bind, so no row shows a distance value.
        holder.mCardDistance.setVisibility(View.GONE);
        return convertView;
    }
    /**
     * Plain holder for the views of one inflated row, stored as the view's tag.
     */
    class ViewHolder {
        ImageView mCardImageView;
        TextView mCardName, mCardDistance;
    }
}
