/*
 * Fills a RecyclerView from CommentPeopleTable records, one row each showing the creator's avatar
 * from createrhdimgurl, the partyname and an evaluate button. The row and its button report taps
 * separately, to the OnItemClickListener and the OnBtnClickListener set through the two setters,
 * each with the row index, so a caller can tell a plain tap from a press on the button. Both
 * listeners need to be set before the list can be tapped.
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
import com.rennevex.ezhuanjiao.db.CommentPeopleTable;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

/**
 * 待测评列表适配器
 */
public class WaitCommentAdapter extends RecyclerView.Adapter<WaitCommentAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private List<CommentPeopleTable> list;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;

    /**
     * The context is kept for Glide, which ties each image load to it, while the inflater is built
     * once here and reused for every row.
     */
    public WaitCommentAdapter(Context context, List<CommentPeopleTable> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                R.layout.act_waitcomment_recycler_item, parent, false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageParty;
        private TextView txtPartyName;
        private Button btnEvaluate;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageParty = (ImageView) itemView.findViewById(R.id.item_act_waitcomment_image_party);
            txtPartyName = (TextView) itemView.findViewById(R.id.item_act_waitcomment_txt_partyname);
            btnEvaluate = (Button) itemView.findViewById(R.id.item_act_waitcomment_btn_evaluate);
        }
    }

    /**
     * 数据的绑定
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CommentPeopleTable model = list.get(position);
        // An empty URL string loads the bundled default header instead of making a network
        // request; otherwise the placeholder shows while loading and the error image if the load
        // fails.
        if (!"".equals(model.createrhdimgurl)) {
            Glide.with(context)
                    .load(model.createrhdimgurl)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(context, 5))
                    .into(holder.imageParty);
        } else {
            // Loading into the same ImageView in both branches also replaces any image a recycled
            // holder still held from an earlier row.
            Glide.with(context)
                    .load(R.mipmap.ic_header_default)
                    .centerCrop()
                    .transform(new CornersTransform(context, 5))
                    .into(holder.imageParty);
        }
        holder.txtPartyName.setText(model.partyname);

        // 点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        holder.btnEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the button's tap goes to btnClick; the button takes its own click, so
                // pressing it does not also fire the row's listener.
                onBtnClickListener.btnClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With a null list the adapter reports no rows.
        return (list != null) ? list.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
