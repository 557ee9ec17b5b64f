/*
 * Binds each ZdfMnrModel person to a card with a circular avatar and a name. Only the avatar is
 * clickable, and its click is forwarded with the adapter position to the OnBtnClickListener.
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
import com.rennevex.ezhuanjiao.models.ZdfMnrModel;
import com.rennevex.ezhuanjiao.views.CircleTransform;

import java.util.List;

public class ZDFDetailCreatorAdapter extends RecyclerView.Adapter<ZDFDetailCreatorAdapter.MyViewHolder> {

    /**
     * The list is held by reference, so updates to it appear after the caller notifies the
     * adapter.
     */
    private List<ZdfMnrModel> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnBtnClickListener onBtnClickListener;

    public ZDFDetailCreatorAdapter(Context context, List<ZdfMnrModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ZDFDetailCreatorAdapter.MyViewHolder holder = new ZDFDetailCreatorAdapter.MyViewHolder(mInflater.inflate(R.layout.item_zdflistdetail_recycler_creator, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // An empty URL makes no image request and shows the default avatar.
        if (!("").equals(list.get(position).headImgUrl)) {
            // A failed load shows ic_head_error rather than the loading image used as the
            // placeholder.
            Glide.with(context).load(list.get(position).headImgUrl).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_error).centerCrop().transform(new CircleTransform(context)).into(holder.imageCreator);
        } else {
            // Clearing cancels any Glide load still pending on this recycled view, so that load
            // cannot later replace the default avatar set on the next line.
            Glide.clear(holder.imageCreator);
            holder.imageCreator.setImageResource(R.mipmap.ic_header_default);
        }
        holder.txtCreator.setText(list.get(position).name);

        holder.imageCreator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the listener at click time, so setOnBtnClickListener must be called before
                // the first tap; position is the one captured at bind.
                onBtnClickListener.btnClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the avatar and name views, found once per inflated card.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
            imageCreator = (ImageView) itemView.findViewById(R.id.item_act_zdflistdetail_image_creator);
            txtCreator = (TextView) itemView.findViewById(R.id.item_act_zdflistdetail_text_creator);
        }

        private ImageView imageCreator;
        private TextView txtCreator;

    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
