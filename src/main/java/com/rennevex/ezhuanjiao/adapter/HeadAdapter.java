/*
 * Base RecyclerView adapter for a row of avatar images. Subclasses supply only headUrl for their
 * item type and a BitmapTransformation passed to the constructor; binding, Glide loading and click
 * dispatch all live here. Each bind asks headUrl for the item's address and loads it or a default
 * image. It then wires the row to the listener given to setOnItemClickListener.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;

import java.util.List;

/**
 * 一行头像（首页参与人、商家掌柜、点赞人）：子类给出每一项的头像地址
 */
public abstract class HeadAdapter<T> extends RecyclerView.Adapter<HeadAdapter.MyViewHolder> {

    private List<T> list;
    private Context context;
    private LayoutInflater mInflater;
    private BitmapTransformation transformation;
    private OnItemClickListener onItemClickListener;

    HeadAdapter(Context context, List<T> list, BitmapTransformation transformation) {
        this.list = list;
        this.context = context;
        this.transformation = transformation;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the avatar address for one item; null or an empty string makes the row show the
     * default head image.
     */
    abstract String headUrl(T item);

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_head_image, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String url = headUrl(list.get(position));
        // Null and empty addresses both fall to the default-image branch. That branch still
        // applies the same transformation, so default and loaded avatars get the same shape.
        if (url != null && !"".equals(url)) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(transformation)
                    .into(holder.imageIcon);
        } else {
            Glide.with(context).load(R.mipmap.ic_header_default).centerCrop().dontAnimate()
                    .transform(transformation).into(holder.imageIcon);
        }
        // The listener is attached on every bind and reads onItemClickListener at click time, so a
        // listener set after binding still takes effect. The null check lets a row be tapped with
        // no listener set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;

        MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_head_image_icon);
        }
    }
}
