/*
 * Shows a photo grid in which each cell has a picture and, in edit mode, a check mark reflecting
 * the model's selection. The adapter only draws state: isChecked and isEdit live in each
 * PhotoWallModel and are read on every bind. A changed flag appears once the row is rebound. Taps
 * on the check mark go to the OnBtnClickListener, and taps on the whole cell go to the
 * OnItemClickListener.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.PhotoWallModel;

import java.util.List;

public class PhotoWallAdapter extends RecyclerView.Adapter<PhotoWallAdapter.MyViewHolder> {
    /**
     * Models read by position on each bind; a null list counts as empty.
     */
    private List<PhotoWallModel> list;
    private LayoutInflater mInflater;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;

    public PhotoWallAdapter(Context context, List<PhotoWallModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public PhotoWallAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_photowall_recycler_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final PhotoWallAdapter.MyViewHolder myViewHolder, final int position) {
        PhotoWallModel model = list.get(position);
        // Both branches set an icon, so a recycled holder never keeps the previous row's check
        // state.
        if (model.isChecked) {
            myViewHolder.imageChecked.setImageResource(R.mipmap.mis_btn_selected);
        } else {
            myViewHolder.imageChecked.setImageResource(R.mipmap.mis_btn_unselected);
        }

        // Outside edit mode the check mark is GONE. Its icon is still set above, so it is correct
        // when edit mode turns on and the row is rebound.
        if (model.isEdit) {
            myViewHolder.imageChecked.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.imageChecked.setVisibility(View.GONE);
        }

        // Glide shows ic_pic_loading while the picture loads and also when the load fails.
        if (!"".equals(list.get(position).smallPic)) {
            Glide.with(context)
                    .load(model.bigPic)
                    .placeholder(R.mipmap.ic_pic_loading)
                    .error(R.mipmap.ic_pic_loading)
                    .into(myViewHolder.imageIcon);
        }

        myViewHolder.imageChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check mark has its own listener, so a tap on it is reported to the button
                // listener with the row's position, separately from a tap on the cell.
                onBtnClickListener.btnClick(v, position);
            }
        });

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item taps use the position captured at bind time; the listener must be set
                // before use, since it is called without a null check.
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the picture and check-mark views for the row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private ImageView imageChecked;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_photowall_image_icon);
            imageChecked = (ImageView) itemView.findViewById(R.id.item_act_photowall_image_check);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
