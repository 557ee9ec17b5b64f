/*
 * Binds a list of PicModel entries to image cells. Each cell loads the entry's smallImageUrl
 * through Glide with centerCrop, a loading placeholder and an error image. Cells have no click
 * handling here.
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
import com.rennevex.ezhuanjiao.models.PicModel;

import java.util.List;

/**
 * 秀一秀的图片网格，显示缩略图
 */
public class XyxRecyclerItemAdapter extends RecyclerView.Adapter<XyxRecyclerItemAdapter.MyViewHolder> {

    private List<PicModel> list;
    private Context context;
    private LayoutInflater mInflater;

    public XyxRecyclerItemAdapter(Context context, List<PicModel> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_xyx_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Whatever smallImageUrl holds goes straight to Glide, with no empty-address branch; the
        // error image shows when the load fails.
        Glide.with(context)
                .load(list.get(position).smallImageUrl)
                .placeholder(R.mipmap.ic_pic_loading)
                .error(R.mipmap.ic_load_error)
                .centerCrop()
                .dontAnimate()
                .into(holder.imageIcon);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;

        /**
         * The inflated item_xyx_pic root is cast directly to ImageView, so that layout's root must
         * be an ImageView.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView;
        }
    }
}
