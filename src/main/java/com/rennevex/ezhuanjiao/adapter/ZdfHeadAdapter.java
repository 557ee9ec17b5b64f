package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.ZDFModel;
import com.rennevex.ezhuanjiao.views.CircleTransform;

import java.util.List;

/**
 * 商家列表中掌柜的头像
 */
public class ZdfHeadAdapter extends RecyclerView.Adapter<ZdfHeadAdapter.MyViewHolder> {

    private List<ZDFModel.MnrBean> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public ZdfHeadAdapter(Context context, List<ZDFModel.MnrBean> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_head_image, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        String url = list.get(position).managerheadurl;
        if (url != null && !"".equals(url)) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CircleTransform(context))
                    .into(holder.imageIcon);
        } else {
            Glide.with(context).load(R.mipmap.ic_header_default).centerCrop().dontAnimate()
                    .transform(new CircleTransform(context)).into(holder.imageIcon);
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

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_head_image_icon);
        }
    }
}
