/*
 * Binds PartyPushTable records to swipeable rows in a RecyclerView. Each row gets its avatar
 * loaded with Glide and shows the name, the message and a friendly time, plus an agree button or a
 * status label when ChildrenTypeId is "1" or "7". As the ItemSlideHelper callback, the adapter
 * tells the helper how far a row may slide and which row lies under a touch. Both answers use the
 * RecyclerView saved on attach, so attachment must come before any touch reaches these callbacks.
 * Button and item clicks are passed with the position to listeners that must be set beforehand.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.db.PartyPushTable;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.rennevex.ezhuanjiao.views.ItemSlideHelper;

import java.text.SimpleDateFormat;
import java.util.List;

public class ZujuToastAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        ItemSlideHelper.Callback {

    private List<PartyPushTable> list;
    private OnBtnClickListener onBtnClickListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Assigned in onAttachedToRecyclerView and read by getChildViewHolder and findTargetView.
     */
    private RecyclerView mRecyclerView;//recyclerView的实例
    /**
     * Used as Glide's context for every avatar load.
     */
    private Context context;

    public ZujuToastAdapter1(List<PartyPushTable> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_zujutoast_recycler_item1, parent, false);
        return new TextVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextVH viewHolder = (TextVH) holder;
        PartyPushTable partyPushTable = list.get(position);
        // A null url and an empty url both fall back to the bundled default header, cropped and
        // rounded with a corner value of 5. Otherwise the URL is loaded with a placeholder shown
        // during loading, an error image if the load fails, and no fade animation.
        if (partyPushTable.url == null || "".equals(partyPushTable.url)) {
            Glide.with(context).load(R.mipmap.ic_header_default).centerCrop().transform(new
                    CornersTransform(context, 5)).into(viewHolder.imageIcon);
        } else {
            Glide.with(context)
                    .load(partyPushTable.url)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(context, 5))
                    .into(viewHolder.imageIcon);
        }
        viewHolder.txtName.setText(partyPushTable.partyName);
        viewHolder.txtContent.setText(partyPushTable.msg);
        // The stored currentTime is formatted with a pattern that is precise to the second, and
        // that result is passed through TimeUtils.friendlyTime for display.
        viewHolder.txtTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(partyPushTable.currentTime, new
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));
        // This works like the other adapter but has a fourth state: isAgree 3 hides the button and
        // shows the ended label. Each handled branch sets both views because holders are recycled.
        if ("1".equals(partyPushTable.ChildrenTypeId) || "7".equals(partyPushTable.ChildrenTypeId)) {
            if (partyPushTable.isAgree == 0) {
                viewHolder.btnAgree.setVisibility(View.VISIBLE);
                viewHolder.txtAgree.setVisibility(View.GONE);
            } else if (partyPushTable.isAgree == 1) {
                viewHolder.btnAgree.setVisibility(View.GONE);
                viewHolder.txtAgree.setVisibility(View.VISIBLE);
                viewHolder.txtAgree.setText("已同意");
            } else if (partyPushTable.isAgree == 2) {
                viewHolder.btnAgree.setVisibility(View.GONE);
                viewHolder.txtAgree.setVisibility(View.VISIBLE);
                viewHolder.txtAgree.setText("已拒绝");
            } else if (partyPushTable.isAgree == 3) {
                viewHolder.btnAgree.setVisibility(View.GONE);
                viewHolder.txtAgree.setVisibility(View.VISIBLE);
                viewHolder.txtAgree.setText("已结束");
            }
        } else {
            viewHolder.btnAgree.setVisibility(View.GONE);
            viewHolder.txtAgree.setVisibility(View.GONE);
        }
        // Only type "1" and "7" rows are clickable as items; the null listener clears one left on
        // a recycled holder.
        if ("1".equals(partyPushTable.ChildrenTypeId) || "7".equals(partyPushTable.ChildrenTypeId)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time and passed unchanged to the listener.
                    onItemClickListener.onItemClick(v, position);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }

        viewHolder.btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });


        // The delete text reports through the same listener as the agree button, and the clicked
        // view tells the two apart.
        viewHolder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Saving the instance here is what lets the lookup callbacks below work.
        mRecyclerView = recyclerView;
        // The helper is built with this adapter as its callback and registered as a touch
        // listener, so touch events on the list pass through it.
        ItemSlideHelper touchCallback = new ItemSlideHelper(mRecyclerView.getContext(), this);
        mRecyclerView.addOnItemTouchListener(touchCallback);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // The slide range is the declared width of the second child when the row root is a
        // LinearLayout with exactly two children; for example, a second child declared 200 px wide
        // gives 200. Any other row shape returns 0.
        if (holder.itemView instanceof LinearLayout) {
            LinearLayout viewGroup = (LinearLayout) holder.itemView;
            if (viewGroup.getChildCount() == 2) {
                return viewGroup.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        // Maps a touched child view back to its holder through the saved RecyclerView.
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        // Returns the row under the touch point, or null when the point is over no child.
        return mRecyclerView.findChildViewUnder(x, y);
    }

    /**
     * Caches the row's child views, looked up once per inflated row from the item1 layout.
     */
    class TextVH extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtName;
        private TextView txtContent;
        private TextView txtTime;
        private TextView txtAgree;
        private Button btnAgree;
        private TextView txtDelete;

        public TextVH(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_zujutoast_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_name);
            txtContent = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_content);
            txtTime = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_time);
            txtAgree = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_agree);
            btnAgree = (Button) itemView.findViewById(R.id.item_act_zujutoast_btn_agree);
            txtDelete = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_delete);
        }
    }
}
