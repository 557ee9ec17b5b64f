/*
 * Shows a grid of image addresses in which an entry equal to the empty string is drawn as an
 * add-picture cell instead of a picture. Every cell, including the add cell, reports taps with its
 * position to the OnItemClickListener. That listener must be set before any cell is tapped.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;

import java.util.List;

/**
 * 发表秀一秀的图片网格：list为已上传图片的地址，空串("")一项是添加图片的按钮(PublishActivity放在最后)
 */
public class PublishPhotoAdapter extends RecyclerView.Adapter<PublishPhotoAdapter.MyViewHolder> {

    /**
     * Held by reference; the empty-string entry marks the add cell, and a null list yields no
     * cells.
     */
    private List<String> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public PublishPhotoAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_publish_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The add cell first clears any pending Glide load and the old drawable. A recycled holder
        // may still carry an image request from a photo row, and that image would otherwise land
        // on the add cell.
        if ("".equals(list.get(position))) {
            Glide.clear(holder.imageIcon);
            holder.imageIcon.setImageDrawable(null);
            holder.txtAdd.setVisibility(View.VISIBLE);
        } else {
            // Photo rows hide the add label before loading, so a holder reused from the add cell
            // stops showing it.
            holder.txtAdd.setVisibility(View.GONE);
            Glide.with(context)
                    .load(list.get(position))
                    .placeholder(R.mipmap.ic_pic_loading)
                    .error(R.mipmap.ic_load_error)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.imageIcon);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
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

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtAdd;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_publish_photo_image);
            txtAdd = (TextView) itemView.findViewById(R.id.item_publish_photo_txt_add);
        }
    }
}
