/*
 * Lists gift entries (MyWealth.GiftListBean), each with a picture, the gift name and a "数量：" count
 * line. onCreateViewHolder inflates the row, MyViewHolder finds the three views once, and
 * onBindViewHolder fills them by position. Taps on the picture, not the whole row, go to the
 * OnBtnClickListener stored through setOnBtnClickListener.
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
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.MyWealth;

import java.util.List;

public class MyWealthAdapter extends RecyclerView.Adapter<MyWealthAdapter.MyViewHolder> {
    /**
     * Gift rows read by position on each bind; a null list yields zero items.
     */
    private List<MyWealth.GiftListBean> list;
    private LayoutInflater mInflater;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;

    public MyWealthAdapter(Context context, List<MyWealth.GiftListBean> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyWealthAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_mywealth_recycler_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyWealthAdapter.MyViewHolder myViewHolder, final int position) {
        MyWealth.GiftListBean model = list.get(position);
        // The picture is loaded only when pic is not the empty string. The loading placeholder
        // shows during the load and the error image if it fails.
        if (!"".equals(model.pic)) {
            Glide.with(context)
                    .load(model.pic)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .dontAnimate()
                    .into(myViewHolder.imageIcon);
        }
        myViewHolder.txtName.setText(model.giftname);
        // The label is concatenated with the count; for example a count of 4 shows 数量：4.
        myViewHolder.txtCount.setText("数量：" + model.count);

        myViewHolder.imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time. The button listener is called without
                // a null check, so it must be set before a picture is tapped.
                onBtnClickListener.btnClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Holds the picture, name and count views found once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtName;
        private TextView txtCount;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_mywealth_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_mywealth_txt_name);
            txtCount = (TextView) itemView.findViewById(R.id.item_act_mywealth_txt_count);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
