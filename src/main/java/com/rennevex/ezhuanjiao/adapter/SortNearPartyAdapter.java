/*
 * Shows a list of Lab.RadioListBean entries as rows, each with its labelNmae text and a selection
 * image that appears only for entries whose isCheck is true. Taps on a row go, with the row's
 * index, to the listener given through setOnItemClickListener. The adapter only reads isCheck, so
 * moving the selection is up to the listener's owner, which must change the beans and have the
 * adapter rebind.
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
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.Lab;

import java.util.List;

public class SortNearPartyAdapter extends RecyclerView.Adapter<SortNearPartyAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private List<Lab.RadioListBean> list;
    private OnItemClickListener onItemClickListener;

    public SortNearPartyAdapter(Context context, List<Lab.RadioListBean> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                R.layout.pop_sort_nearparty_recycler_item, parent, false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtCheck;
        private ImageView imageSelect;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtCheck = (TextView) itemView.findViewById(R.id.item_pop_nearparty_txt_content);
            imageSelect = (ImageView) itemView.findViewById(R.id.item_pop_nearparty_image_select);
        }
    }

    /**
     * 数据的绑定
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.txtCheck.setText(list.get(position).labelNmae);

        // Both branches set visibility because a recycled holder keeps the previous row's state;
        // GONE also frees the image's space instead of leaving a gap.
        if (list.get(position).isCheck)
            holder.imageSelect.setVisibility(View.VISIBLE);
        else
            holder.imageSelect.setVisibility(View.GONE);

        // 点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; setOnItemClickListener must have
                // been called before any row is tapped.
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder never reads from it.
        return (list != null) ? list.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
