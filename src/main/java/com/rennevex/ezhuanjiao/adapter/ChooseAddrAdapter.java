/*
 * Lists PoisBean entries from a PlaceResponse, showing each place's name and address in one row.
 * Clicking a row passes its position to the listener set through setOnItemClickListener, and the
 * owner then reads the chosen entry from its own list. The list comes in through the constructor
 * and is used without copying.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.httpResponse.PlaceResponse;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;

import java.util.List;

public class ChooseAddrAdapter extends RecyclerView.Adapter<ChooseAddrAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private List<PlaceResponse.PoisBean> list;

    private OnItemClickListener onItemClickListener;

    public ChooseAddrAdapter(Context context, List<PlaceResponse.PoisBean> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout
                .frag_chooseaddr_recycler_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Only name and address are shown; no other bean fields reach the row.
        PlaceResponse.PoisBean poisBean = list.get(position);
        holder.txtPlace.setText(poisBean.name);
        holder.txtAddress.setText(poisBean.address);
        // The handler is replaced on each bind so that the reported position matches the row now
        // shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the place and address text views of one row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtPlace;
        private TextView txtAddress;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtPlace = (TextView) itemView.findViewById(R.id
                    .item_frag_chooseaddr_txt_place);
            txtAddress = (TextView) itemView.findViewById(R.id.item_frag_chooseaddr_txt_addr);
        }
    }

    /**
     * Must be called before rows can be clicked, since the click handler invokes this listener
     * directly.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
