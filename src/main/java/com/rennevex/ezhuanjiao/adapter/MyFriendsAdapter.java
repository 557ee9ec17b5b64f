/*
 * Shows FriendInfo entries as rows with a rounded avatar and a nickname, inflating
 * act_myfriends_recycler_item once per holder and rebinding by position. Each row wires two
 * callbacks. A tap on the avatar goes to the OnBtnClickListener, and a tap elsewhere on the row
 * goes to the OnItemClickListener, each with the row position. Both listeners are set through
 * their setters and are read only when a click happens.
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
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

public class MyFriendsAdapter extends RecyclerView.Adapter<MyFriendsAdapter.MyViewHolder> {
    private List<FriendInfo> list;
    private Context context;
    private LayoutInflater mInflater;

    private OnBtnClickListener onBtnClickListener;
    private OnItemClickListener onItemClickListener;

    public MyFriendsAdapter(Context context,List<FriendInfo> list){
        this.list=list;
        mInflater=LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder=new MyViewHolder(mInflater.inflate(R.layout.act_myfriends_recycler_item,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // A non-empty URL loads through Glide with loading and error placeholders; an empty string
        // uses the bundled default avatar. Both paths apply centerCrop and the same
        // CornersTransform, so avatars are shaped alike either way.
        if (!"".equals(list.get(position).headImgUrl)){
            Glide.with(context)
                    .load(list.get(position).headImgUrl)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .transform(new CornersTransform(context,5))
                    .into(holder.imageIcon);
        }else{
            Glide.with(context)
                    .load(R.mipmap.ic_header_default)
                    .centerCrop()
                    .transform(new CornersTransform(context, 5))
                    .into(holder.imageIcon);
        }
        holder.txtNickname.setText(list.get(position).nickname);
        // The avatar has its own click listener, so it takes the tap itself: touching the avatar
        // reports through onBtnClickListener rather than the row's item listener.
        holder.imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v,position);
            }
        });
        // This covers the whole row except child views with their own listeners, such as the
        // avatar above.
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
        return list!=null?list.size():0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageIcon;
        private TextView txtNickname;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon=(ImageView)itemView.findViewById(R.id.item_act_myfriends_image_icon);
            txtNickname=(TextView)itemView.findViewById(R.id.item_act_myfriends_txt_nickname);
        }
    }

    /**
     * Stored and read only at click time; it must be set before rows are tapped.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.onItemClickListener = mOnItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener){
        this.onBtnClickListener=onBtnClickListener;
    }
}
