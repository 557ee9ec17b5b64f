/*
 * Shows a fixed row of five star images and lights the first selectedCount of them. The count is
 * rounded once, from a fractional rating, in the constructor.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennevex.ezhuanjiao.R;

/**
 * 组局星级：五颗星，点亮的颗数与个人主页的星级一样取整(不足1.4为1颗，依此类推)
 */
public class PartyStarAdapter extends RecyclerView.Adapter<PartyStarAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private int selectedCount;

    public PartyStarAdapter(Context context, double starCount) {
        mInflater = LayoutInflater.from(context);
        // Thresholds sit 0.4 above each whole number: 0 or less gives 0, below 1.4 gives 1, and so
        // on up to 5 for 4.4 and above. For example, 2.5 fails the 2.4 test and lands on 3.
        selectedCount = starCount <= 0 ? 0 : starCount < 1.4 ? 1 : starCount < 2.4 ? 2 : starCount < 3.4 ? 3
                : starCount < 4.4 ? 4 : 5;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_party_star, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions 0 to selectedCount-1 are lit; a count of 3 lights stars 0, 1 and 2 and leaves
        // 3 and 4 plain.
        holder.imageStar.setImageResource(position < selectedCount ? R.mipmap.ic_comment_star_selected
                : R.mipmap.ic_comment_star);
    }

    @Override
    public int getItemCount() {
        return 5;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageStar;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageStar = (ImageView) itemView;
        }
    }
}
