/*
 * Shows a list of place results, each row with a name and an address taken from a PoisBean, and
 * reports row taps by adapter position to one listener. The list is held by reference, so the
 * caller changes that list and notifies the adapter to update rows. setOnItemClickListener has to
 * be called before any row is tapped.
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

/**
 * 选择地点的Adapter
 */
public class ChoosePlaceAdapter extends RecyclerView.Adapter<ChoosePlaceAdapter.MyViewHolder> {

    /**
     * Rows read from this list in place; a null list counts as zero items.
     */
    private List<PlaceResponse.PoisBean> list;
    private OnItemClickListener onItemClickListener;
    private LayoutInflater mInflater;

    public ChoosePlaceAdapter(Context context, List<PlaceResponse.PoisBean> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView without being added to it, since RecyclerView adds rows itself.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.frag_chooseplace_recycler_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final PlaceResponse.PoisBean poisBean = list.get(position);
        holder.txtPlaceName.setText(poisBean.name);
        holder.txtAddress.setText(poisBean.address);

        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始调用接口
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * The icon and distance views are looked up here but onBindViewHolder never fills them, so
     * they keep what the layout gives them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageIcon; //图标
        private TextView txtPlaceName; //地点
        private TextView txtAddress; //地址
        private TextView txtDistance; //距离

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_frag_chooseplace_image_icon);
            txtPlaceName = (TextView) itemView.findViewById(R.id.item_frag_chooseplace_txt_placename);
            txtAddress = (TextView) itemView.findViewById(R.id.item_frag_chooseplace_txt_addr);
            txtDistance = (TextView) itemView.findViewById(R.id.item_frag_chooseplace_txt_distance);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
