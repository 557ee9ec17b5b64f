/*
 * Fills a RecyclerView with one row per PartyPeople entry. Each row shows an avatar, the user's
 * name, and either a kick button or a kicked label. Rows are inflated once from
 * act_kick_recycler_item and their views cached in MyViewHolder. onBindViewHolder then copies the
 * entry at the given position into those views. Taps on the kick button go, with the row position,
 * to the OnBtnClickListener given through setOnBtnClickListener.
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
import com.rennevex.ezhuanjiao.models.PartyPeople;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

public class KickRecylerAdapter extends RecyclerView.Adapter<KickRecylerAdapter.MyViewHolder> {
    /**
     * Backing data, read by position on every bind; getItemCount treats a null list as empty.
     */
    private List<PartyPeople> list;
    private Context context;
    private LayoutInflater mInflater;

    private OnBtnClickListener onBtnClickListener;

    public KickRecylerAdapter(Context context,List<PartyPeople> list){
        this.list=list;
        mInflater=LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder=new MyViewHolder(mInflater.inflate(R.layout.act_kick_recycler_item,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        PartyPeople bean=list.get(position);
        // The literal is on the left, so only an empty string takes the default-avatar branch. A
        // null URL is not equal to the empty string, so it goes to Glide like any other URL.
        if (!"".equals(bean.userHeadImgUrl)){
            Glide.with(context)
                    .load(bean.userHeadImgUrl)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_loading)
                    .centerCrop()
                    .transform(new CornersTransform(context,5))
                    .into(holder.imageIcon);
        }else{
            // This resource shows at once, and the Glide load of the default avatar below replaces
            // it when that load finishes.
            holder.imageIcon.setImageResource(R.mipmap.meinv);
            Glide.with(context)
                    .load(R.mipmap.ic_header_default)
                    .centerCrop()
                    .transform(new CornersTransform(context, 5))
                    .into(holder.imageIcon);
        }
        // Both branches set both views because holders are reused. Setting only one would let a
        // recycled row keep another user's button or label state.
        if (bean.isKicked){
            holder.btnKick.setVisibility(View.GONE);
            holder.txtKicked.setVisibility(View.VISIBLE);
        }else{
            holder.btnKick.setVisibility(View.VISIBLE);
            holder.txtKicked.setVisibility(View.GONE);
        }
        holder.txtName.setText(bean.userName);
        // The position is captured when the row is bound, so the callback gets the index this row
        // had at that bind.
        holder.btnKick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v,position);
            }
        });
        holder.btnKick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so the RecyclerView shows no rows instead of failing on
        // size().
        return list!=null?list.size():0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageIcon;
        private TextView txtName;
        private Button btnKick;
        private TextView txtKicked;
        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon=(ImageView)itemView.findViewById(R.id.item_act_kick_image_icon);
            txtName=(TextView)itemView.findViewById(R.id.item_act_kick_txt_name);
            btnKick=(Button)itemView.findViewById(R.id.item_act_kick_btn_kick);
            txtKicked=(TextView)itemView.findViewById(R.id.item_act_kick_txt_kicked);
        }
    }
    /**
     * The listener is read only inside the click handlers, so it may be set after the adapter is
     * attached, as long as that happens before the first tap.
     */
    public void setOnBtnClickListener(OnBtnClickListener mOnBtnClickListener){
        this.onBtnClickListener = mOnBtnClickListener;
    }
}
