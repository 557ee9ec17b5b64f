/*
 * Shows selectable tags as text chips and sets each chip's background to checked or normal from
 * the model's isChoose flag. Chip taps go to the OnItemClickListener interface declared in this
 * class. The adapter never changes isChoose itself, so the tap handler has to update the model and
 * notify the adapter before a chip's background changes.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.models.CheckModel;

import java.util.List;

public class CreatePartyTagAdapter extends RecyclerView.Adapter<CreatePartyTagAdapter.MyViewHolder> {

    private List<CheckModel> list; //标签列表

    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public CreatePartyTagAdapter(Context context, List<CheckModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_createparty_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CheckModel model = list.get(position);
        // Both branches set a background, so a recycled chip never keeps the previous row's
        // selection look.
        if (model.isChoose) { //选择
            holder.txtContent.setBackgroundResource(R.drawable.shpe_createparty_tag_background_checked);
        } else {
            holder.txtContent.setBackgroundResource(R.drawable.shpe_createparty_tag_background_normal);
        }
        // The click is bound on the text view rather than itemView, so only taps on the chip
        // itself are reported.
        holder.txtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        if (model.type == 1) {

        } else if (model.type == 2) {

        }
        holder.txtContent.setText(model.content);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtContent; //文本

        public MyViewHolder(View itemView) {
            super(itemView);
            txtContent = (TextView) itemView.findViewById(R.id.item_createparty_txt);
        }
    }

    /**
     * Must be called before any chip is tapped.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Callback for chip taps; position is the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
