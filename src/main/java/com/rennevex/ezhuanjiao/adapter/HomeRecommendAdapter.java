/*
 * Binds a list of RecommendModel entries to rows showing an avatar and a nickname. Row taps go,
 * with the row position, to the OnItemClickListener given to setOnItemClickListener. Avatars load
 * through Glide with a CornersTransform and fall back to a default image when the model has no
 * address.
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
import com.rennevex.ezhuanjiao.models.RecommendModel;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

/**
 * 首页美女推荐：头像和昵称
 */
public class HomeRecommendAdapter extends RecyclerView.Adapter<HomeRecommendAdapter.MyViewHolder> {

    /**
     * Held by reference, so changes to the caller's list appear once the caller notifies the
     * adapter; a null list gives zero rows.
     */
    private List<RecommendModel> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public HomeRecommendAdapter(Context context, List<RecommendModel> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_home_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        RecommendModel model = list.get(position);
        // A null or empty headImgUrl takes the default-image path. Both branches apply the same
        // CornersTransform(context, 5), so default and loaded avatars have matching corners.
        if (model.headImgUrl != null && !"".equals(model.headImgUrl)) {
            Glide.with(context)
                    .load(model.headImgUrl)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(context, 5))
                    .into(holder.imageIcon);
        } else {
            Glide.with(context).load(R.mipmap.ic_header_default).centerCrop().dontAnimate()
                    .transform(new CornersTransform(context, 5)).into(holder.imageIcon);
        }
        holder.txtName.setText(model.userNickName);
        // setOnItemClickListener must be called before any row is tapped, because the listener is
        // invoked without a null check.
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

    /**
     * Looks up the avatar ImageView and the nickname TextView once per inflated row, so later
     * binds reuse them instead of searching the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtName;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_home_recommend_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_home_recommend_txt_name);
        }
    }
}
