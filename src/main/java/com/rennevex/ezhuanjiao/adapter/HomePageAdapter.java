/*
 * Serves several sections of a user's home page from one adapter class. The layoutType fixed in
 * the constructor chooses the row layout, which views the holder looks up, and how each string in
 * the list is shown. Types 2 and 5 show each string as text, type 4 loads each string as an image
 * URL with Glide, and types 1 and 3 inflate their layouts but fill nothing from the list. The
 * viewType passed by RecyclerView is ignored, so every row of one adapter instance uses the same
 * layout.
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

import java.util.List;

public class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.MyViewHolder> {

    private List<String> list;
    private LayoutInflater mInflater;
    /**
     * Expected to be 1 to 5; onCreateViewHolder, onBindViewHolder and the holder constructor all
     * branch on it, so the three must stay in step.
     */
    private int layoutType;
    /**
     * Kept for Glide.with, which ties each image load to this context.
     */
    private Context context;

    public HomePageAdapter(Context context, List<String> list, int layoutType) {
        this.list = list;
        this.layoutType = layoutType;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        switch (layoutType) {
            case 1:
                holder = new MyViewHolder(mInflater.inflate(R.layout.act_homepage_star_recycler_item, parent, false));
                break;
            case 2:
                holder = new MyViewHolder(mInflater.inflate(R.layout.act_party_check_item, parent, false));
                break;
            case 3:
                holder = new MyViewHolder(mInflater.inflate(R.layout.act_homepage_photowall_recycler_item, parent, false));
                break;
            case 4:
                holder = new MyViewHolder(mInflater.inflate(R.layout.act_homepage_gift_recycler_item, parent, false));
                break;
            case 5:
                holder = new MyViewHolder(mInflater.inflate(R.layout.act_homepage_sign_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each branch uses only the view the holder found for the same type; for example, type 2
        // reads txtContent, which its holder set, while imageIcon stays null.
        if (layoutType == 1) { //获赠的爵溥

        } else if (layoutType == 2) { //举办过的活动
            holder.txtContent.setText(list.get(position));
        } else if (layoutType == 3) { //图片墙

        } else if (layoutType == 4) { //收到的礼物
            // An empty URL starts no image load, and the image a recycled row showed is cleared.
            if (!"".equals(list.get(position))) {
                // The placeholder shows while the URL loads and the error image shows if the load
                // fails; dontAnimate skips Glide's fade, so a swapped image appears at once.
                Glide.with(context)
                        .load(list.get(position))
                        .placeholder(R.mipmap.ic_head_loading)
                        .error(R.mipmap.ic_head_error)
                        .dontAnimate()
                        .into(holder.imageIcon);
            } else {
                Glide.clear(holder.imageIcon);
                holder.imageIcon.setImageDrawable(null);
            }
        } else if (layoutType == 5) { //个性签名
            holder.txtContent.setText(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtContent;
        private ImageView imageIcon;

        /**
         * MyViewHolder is an inner class, so it reads the adapter's layoutType; each type looks up
         * only its own views and leaves the others null, and type 1 looks up none.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            if (layoutType == 1) {

            } else if (layoutType == 2) {
                txtContent = (TextView) itemView.findViewById(R.id.item_party_recycler_txt_check);
            } else if (layoutType == 3) {
                imageIcon = (ImageView) itemView.findViewById(R.id.item_homepage_photowall_image_icon);
            } else if (layoutType == 4) {
                imageIcon = (ImageView) itemView.findViewById(R.id.item_act_homepage_image_gift);
            } else if (layoutType == 5) {
                txtContent = (TextView) itemView.findViewById(R.id.item_homepage_autograph_txt_content);
            }
        }
    }

}
