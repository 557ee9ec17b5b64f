/*
 * Lists gold-coin purchase options. Each row shows the coin amount, an optional bonus amount and a
 * price in yuan from a GoldModel. Row taps go to an OnItemHeadClickListener set through
 * setOnItemClickListener. Rows are rebuilt from the shared list on every bind, so the caller edits
 * that list and notifies the adapter to change what is shown.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnItemHeadClickListener;
import com.rennevex.ezhuanjiao.models.GoldModel;

import java.util.List;

/**
 * 领取金币适配器
 */

public class GetGoldAdapter extends RecyclerView.Adapter<GetGoldAdapter.MyViewHolder>{

    private List<GoldModel> list;
    private LayoutInflater mInflater;
    private OnItemHeadClickListener mOnItemClickListener;

    public GetGoldAdapter(Context context,List<GoldModel> list){
        this.list=list;
        mInflater=LayoutInflater.from(context);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder=new MyViewHolder(mInflater.inflate(R.layout.act_getgold_recycler_item,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        GoldModel model=list.get(position);
        // Numbers are joined with literal suffixes, so gold 100 is shown as "100金币".
        holder.txtGold.setText(model.gold+"金币");
        // A bonus of 0 clears the text instead of showing "赠送0金币"; the clearing also stops a
        // recycled row from keeping the previous option's bonus.
        if (model.donationGold!=0){
            holder.txtDonationGold.setText("赠送"+model.donationGold+"金币");
        }else {
            holder.txtDonationGold.setText("");
        }
        // account is shown as-is with "元" appended, so account 6 is shown as "6元".
        holder.txtAccount.setText(model.account+"元");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a tap; the position it receives is the one
                // captured when the row was bound.
                mOnItemClickListener.onItemClick(v,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return  list!=null?list.size():0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView txtGold;
        private TextView txtDonationGold;
        private TextView txtAccount;
        public MyViewHolder(View itemView) {
            super(itemView);
            txtGold= (TextView) itemView.findViewById(R.id.item_act_getgold_txt_gold);
            txtDonationGold= (TextView) itemView.findViewById(R.id.item_act_getgold_txt_donationgold);
            txtAccount= (TextView) itemView.findViewById(R.id.item_act_getgold_txt_account);
        }
    }

    public void setOnItemClickListener(OnItemHeadClickListener mOnItemClickListener){
        this.mOnItemClickListener=mOnItemClickListener;
    }
}
