/*
 * Shows one text row per Lab.RadioListBean and reports row taps by position to the
 * OnItemClickListener. Only the inflater built from the Context is kept, since binding needs
 * nothing else from it.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.Lab;

import java.util.List;

public class PartyTypeChooseAdapter extends RecyclerView.Adapter<PartyTypeChooseAdapter.MyViewHolder> {
    /**
     * Label entries shown in order; a null list makes getItemCount return 0.
     */
    private List<Lab.RadioListBean> list;
    private OnItemClickListener onItemClickListener;
    private LayoutInflater mInflater;

    public PartyTypeChooseAdapter(Context context, List<Lab.RadioListBean> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public PartyTypeChooseAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_partytypechoose_recycler_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(PartyTypeChooseAdapter.MyViewHolder myViewHolder, final int position) {
        // The labelNmae field is shown as is, with no prefix or formatting.
        myViewHolder.txtCheck.setText(list.get(position).labelNmae);

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener without a null check, so setOnItemClickListener must run
                // before any row is tapped; the position is the one captured at bind time.
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCheck;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtCheck = (TextView) itemView.findViewById(R.id.item_act_partytypechoose_txt_content);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
