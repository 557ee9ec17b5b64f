/*
 * Displays a list of PartyPushTable records in a RecyclerView, with each row showing the party
 * name, the message and the time. Rows whose ChildrenTypeId is "1" or "7" get an agree control
 * whose state follows isAgree, and only those rows respond to item clicks; other rows hide both
 * parts of the control. Clicks are not handled here but are passed with the row position to the
 * listeners given through setOnBtnClickListener and setOnItemClickListener. Those listeners are
 * called without a null check, so they must be set before the user can tap a row.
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
import com.rennevex.ezhuanjiao.db.PartyPushTable;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.SelectableRoundedImageView;
import com.drabeto.recycler_plugin.swipe.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.List;

public class ZujuToastAdapter extends RecyclerView.Adapter<ZujuToastAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Backing data, read on every bind; a null list gives a count of zero, so nothing is bound.
     */
    private List<PartyPushTable> list;
    /**
     * Shared by the agree button and the delete text; the receiver gets the clicked view and can
     * tell the two apart by it.
     */
    private OnBtnClickListener onBtnClickListener;
    private OnItemClickListener onItemClickListener;

    public ZujuToastAdapter(Context context, List<PartyPushTable> list) {
        this.list = list;
        // The inflater is built once from the constructor's context and reused for every row in
        // onCreateViewHolder.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself, while passing the parent
        // still lets the item layout's layout params apply.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_zujutoast_recycler_item,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        PartyPushTable partyPushTable = list.get(position);
        holder.txtName.setText(partyPushTable.partyName);
        holder.txtContent.setText(partyPushTable.msg);
        // The stored currentTime goes to TimeUtils.getTime together with a pattern that is precise
        // to the minute.
        holder.txtTime.setText(TimeUtils.getTime(partyPushTable.currentTime,
                new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        // Holders are recycled, so every branch sets both views; for example, a row with isAgree 1
        // hides the button and shows the agreed label, and a later row of another type bound to
        // the same holder must hide that label again in the else branch.
        if ("1".equals(partyPushTable.ChildrenTypeId) || "7".equals(partyPushTable.ChildrenTypeId)) {
            if (partyPushTable.isAgree == 0) {
                holder.btnAgree.setVisibility(View.VISIBLE);
                holder.txtAgree.setVisibility(View.GONE);
            } else if (partyPushTable.isAgree == 1) {
                holder.btnAgree.setVisibility(View.GONE);
                holder.txtAgree.setVisibility(View.VISIBLE);
                holder.txtAgree.setText("已同意");
            } else if (partyPushTable.isAgree == 2) {
                holder.btnAgree.setVisibility(View.GONE);
                holder.txtAgree.setVisibility(View.VISIBLE);
                holder.txtAgree.setText("已拒绝");
            }
        } else {
            holder.btnAgree.setVisibility(View.GONE);
            holder.txtAgree.setVisibility(View.GONE);
        }
        // Only type "1" and "7" rows get the item listener; setting null in the else branch clears
        // a listener left on a recycled holder.
        if ("1".equals(partyPushTable.ChildrenTypeId) || "7".equals(partyPushTable.ChildrenTypeId)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured when this row was bound, and it is handed
                    // to the listener unchanged.
                    onItemClickListener.onItemClick(v, position);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
        holder.btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
        // The delete text reports through the same listener as the agree button.
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Looks up each child view once per inflated row so that binds do not repeat findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private SelectableRoundedImageView imageIcon;
        private TextView txtName;
        private TextView txtContent;
        private TextView txtTime;
        private TextView txtAgree;
        private Button btnAgree;
        private TextView txtDelete;
        private SwipeLayout swipeLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (SelectableRoundedImageView) itemView.findViewById(R.id.item_act_zujutoast_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_name);
            txtContent = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_content);
            txtTime = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_time);
            txtAgree = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_agree);
            btnAgree = (Button) itemView.findViewById(R.id.item_act_zujutoast_btn_agree);
            txtDelete = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_delete);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.item_act_zujutoast_swipe);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
