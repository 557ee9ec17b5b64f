/*
 * Lists place results (PlaceResponse.PoisBean), each with a name, an address and a selected
 * marker. Row taps are reported by position to the OnItemClickListener. Which row is selected
 * lives in each bean's isSelect flag. The adapter only shows that flag, so a change appears once
 * the row is rebound.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.httpResponse.PlaceResponse;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;

import java.util.List;

public class SendLocationAdapter extends RecyclerView.Adapter<SendLocationAdapter.MyViewHolder> {
    /**
     * Place rows read by position; a null list counts as empty.
     */
    private List<PlaceResponse.PoisBean> list;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public SendLocationAdapter(Context context, List<PlaceResponse.PoisBean> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public SendLocationAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_sendlocation_recycler_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        PlaceResponse.PoisBean poisBean = list.get(position);
        myViewHolder.txtPlace.setText(poisBean.name);
        myViewHolder.txtAddress.setText(poisBean.address);
        // Visibility is set in both branches, so a recycled row never keeps a stale marker. Each
        // bean flagged isSelect shows its own marker, so several flagged beans show several
        // markers.
        if (poisBean.isSelect) {
            myViewHolder.imageSelect.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.imageSelect.setVisibility(View.GONE);
        }

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when the row was bound. The listener must be set
                // before a tap, since it is called without a null check.
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the place name, address and marker views for the row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtPlace;
        private TextView txtAddress;
        private ImageView imageSelect;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtPlace = (TextView) itemView.findViewById(R.id.item_act_sendlocation_txt_place);
            txtAddress = (TextView) itemView.findViewById(R.id.item_act_sendlocation_txt_addr);
            imageSelect = (ImageView) itemView.findViewById(R.id.item_act_sendlocation_image_selected);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
