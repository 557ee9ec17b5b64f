/*
 * Lists friends to invite. Each row shows a rounded avatar, a nickname, and either an invite
 * button or an "invited" label depending on FriendInfo.isInvite. Button taps go to the
 * OnBtnClickListener and taps on the rest of the row go to the OnItemClickListener, both by
 * adapter position, and both listeners must be set before a tap. The adapter only reads isInvite,
 * so after an invite the caller has to update the model and notify the adapter to swap the button
 * for the label.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

/**
 * 邀请好友
 */

public class InviteFriendsAdapter extends RecyclerView.Adapter<InviteFriendsAdapter.MyViewHolder>{

    private List<FriendInfo> list;
    private LayoutInflater mInflater;
    private OnBtnClickListener onBtnClickListener;
    private OnItemClickListener onItemClickListener;

    /**
     * Held for Glide.with and for the CornersTransform built on each bind.
     */
    private Context context;

    public InviteFriendsAdapter(Context context,List<FriendInfo> list){
        this.list=list;
        this.context=context;
        mInflater=LayoutInflater.from(context);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder=new MyViewHolder(mInflater.inflate(R.layout.act_invitefriends_recycler_item,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Both branches load through Glide with the same center crop and corner transform, so a
        // friend with no URL gets ic_header_default with the same rounding. The new request also
        // replaces any load a recycled row still had running.
        if (!"".equals(list.get(position).headImgUrl)) {
            Glide
                    .with(context)
                    .load(list.get(position).headImgUrl)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_loading)
                    .centerCrop()
                    .transform(new CornersTransform(context, 5)) //图片圆角
                    .into(holder.imageIcon);
        } else {
            Glide.with(context)
                    .load(R.mipmap.ic_header_default)
                    .centerCrop()
                    .transform(new CornersTransform(context, 5))
                    .into(holder.imageIcon);
        }
        // Exactly one of the two views is visible; setting both views on every bind keeps a
        // recycled row from showing both or neither.
        if (list.get(position).isInvite){ //已邀请
            holder.btnInvite.setVisibility(View.GONE);
            holder.txtInvited.setVisibility(View.VISIBLE);
        }else { //未邀请
            holder.btnInvite.setVisibility(View.VISIBLE);
            holder.txtInvited.setVisibility(View.GONE);
        }
        holder.txtNickname.setText(list.get(position).nickname);
        // The button has its own click listener, so a tap on it is reported only to
        // onBtnClickListener and not also as a row tap.
        holder.btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //邀请
                onBtnClickListener.btnClick(v,position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list!=null?list.size():0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageIcon; //头像
        private TextView txtNickname; //呢称
        private Button btnInvite; //邀请按钮
        private TextView txtInvited; //已邀请
        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon= (ImageView) itemView.findViewById(R.id.item_act_invitefriends_image_icon);
            txtNickname= (TextView) itemView.findViewById(R.id.item_act_invitefriends_txt_nickname);
            btnInvite= (Button) itemView.findViewById(R.id.item_act_invitefriends_btn_invite);
            txtInvited= (TextView) itemView.findViewById(R.id.item_act_invitefriends_txt_invited);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        onItemClickListener=mOnItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener){
        this.onBtnClickListener=onBtnClickListener;
    }
}
