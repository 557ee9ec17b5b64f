/*
 * Binds a list of AddFriendTable records into RecyclerView rows that show the record's phone,
 * message and formatted time. Rows whose ChildrenTypeId is 2 also show either an agree button or a
 * status label, chosen by isAgree, and only those rows react to a whole-row click. The owner
 * passes the list at construction and installs the two callbacks through the setters. A row click
 * goes to the item listener, while the agree button and the delete text both go to the button
 * listener with the row position, so the receiver tells them apart by the view it is given.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.db.AddFriendTable;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.SelectableRoundedImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class AddFriendAdapter extends RecyclerView.Adapter<AddFriendAdapter.MyViewHolder> {

    /**
     * Built once from the constructor's context and reused for every row that onCreateViewHolder
     * inflates.
     */
    private LayoutInflater mInflater;
    /**
     * Stored as given rather than copied; getItemCount treats a null list as empty.
     */
    private List<AddFriendTable> list;

    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;

    public AddFriendAdapter(Context context, List<AddFriendTable> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout
                .act_zujutoast_recycler_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        AddFriendTable table = list.get(position);
        holder.txtName.setText(table.userPhone);
        holder.txtContent.setText(table.msg);
        // The pattern has no seconds, so TimeUtils.getTime is asked for year-month-day hour:minute
        // text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.txtTime.setText(TimeUtils.getTime(table.currentTime, formatter));
        // Each handled case sets both the button and the label, because a holder may be recycled
        // from a row that was in another state.
        if (table.ChildrenTypeId == 2) {
            // isAgree 0 shows the button; 1 and 2 hide it and show the label reading "已同意" or
            // "已拒绝".
            if (table.isAgree==0)
            {
                holder.btnAgree.setVisibility(View.VISIBLE);
                holder.txtAgree.setVisibility(View.GONE);
            }
            else if (table.isAgree==1)
            {
                holder.btnAgree.setVisibility(View.GONE);
                holder.txtAgree.setVisibility(View.VISIBLE);
                holder.txtAgree.setText("已同意");
            }
            else if (table.isAgree==2){
                holder.btnAgree.setVisibility(View.GONE);
                holder.txtAgree.setVisibility(View.VISIBLE);
                holder.txtAgree.setText("已拒绝");
            }
        } else {
            holder.btnAgree.setVisibility(View.GONE);
            holder.txtAgree.setVisibility(View.GONE);
        }
        // Clearing the listener for other types matters on recycled holders; without it a row
        // bound earlier with type 2 would keep its click handler.
        if (table.ChildrenTypeId == 2) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    onItemClickListener.onItemClick(v, position);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
        // The agree button and the delete text share one callback, so the handler must check the
        // view it receives.
        holder.btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not search the layout
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private SelectableRoundedImageView imageIcon;
        private TextView txtName;
        private TextView txtContent;
        private TextView txtTime;
        private TextView txtAgree;
        private Button btnAgree;
        private TextView txtDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (SelectableRoundedImageView) itemView.findViewById(R.id
                    .item_act_zujutoast_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_name);
            txtContent = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_content);
            txtTime = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_time);
            txtAgree = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_agree);
            btnAgree = (Button) itemView.findViewById(R.id.item_act_zujutoast_btn_agree);
            txtDelete = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_delete);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
