/*
 * Shows GiftModel entries as rows with a gift picture, a name and a count. It inflates
 * act_mygift_recycler_item per holder and fills the views by position. A tap on a row goes, with
 * its position, to the OnItemClickListener given through setOnItemClickListener.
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
import com.rennevex.ezhuanjiao.models.GiftModel;

import java.util.List;

public class MyGiftAdapter extends RecyclerView.Adapter<MyGiftAdapter.MyViewHolder> {

    private List<GiftModel> list;
    private Context context;
    private LayoutInflater mInflater;

    private OnItemClickListener onItemClickListener;

    public MyGiftAdapter(Context context, List<GiftModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_mygift_recycler_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Read once per bind so each field below comes from the same entry.
        GiftModel model = list.get(position);
        // Only a non-empty picture URL starts a Glide load; with an empty string this method
        // leaves the ImageView as it is. dontAnimate skips Glide's fade when the image arrives.
        if (!"".equals(model.giftPic)) {
            Glide.with(context)
                    .load(model.giftPic)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .dontAnimate()
                    .into(holder.imageIcon);
        }
        holder.txtName.setText(model.giftName);
        // Prefixes the count with the label, so a count of 3 shows as 数量：3.
        holder.txtCount.setText("数量：" + model.count);
        // The position is captured at bind time and passed unchanged to the listener on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtName;
        private TextView txtCount;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_mygift_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_mygift_txt_name);
            txtCount = (TextView) itemView.findViewById(R.id.item_act_mygift_txt_count);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
