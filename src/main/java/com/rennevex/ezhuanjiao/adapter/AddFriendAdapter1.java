/*
 * Shows the same AddFriendTable records as rows with a Glide-loaded avatar, the requester's name,
 * the message and a friendly relative time, plus the same agree and status logic. Rows can also
 * slide sideways to expose a delete area. When the adapter is attached to a RecyclerView it stores
 * that view and registers an ItemSlideHelper with itself as the callback. The helper then calls
 * back into getHorizontalRange, getChildViewHolder and findTargetView, and the last two read
 * mRecyclerView, so they only work after onAttachedToRecyclerView has run.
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
import com.rennevex.ezhuanjiao.db.AddFriendTable;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.rennevex.ezhuanjiao.views.ItemSlideHelper;

import java.text.SimpleDateFormat;
import java.util.List;

public class AddFriendAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemSlideHelper.Callback {

    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;
    private List<AddFriendTable> list;
    /**
     * Null until onAttachedToRecyclerView sets it; the slide callbacks depend on it.
     */
    private RecyclerView mRecyclerView;
    /**
     * Used as the Glide request context and for CornersTransform.
     */
    private Context context;

    public AddFriendAdapter1(List<AddFriendTable> list, Context context) {
        this.list = list;
        this.context = context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, not the stored one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .act_zujutoast_recycler_item1, parent, false);
        // There is one view type, so every holder is a TextVH.
        return new TextVH(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only TextVH instances.
        TextVH textVH = (TextVH) holder;

        AddFriendTable requestInfo = list.get(position);

        // A null or empty URL selects the bundled default head image; otherwise a loading
        // placeholder shows until the image arrives, and an error image shows if the load fails.
        if (requestInfo.requestUserHead != null && !"".equals(requestInfo.requestUserHead)) {

            Glide.with(context)
                    .load(requestInfo.requestUserHead)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(context, 5))
                    .into(textVH.imageIcon);
        } else {
            // The fallback uses the same crop and corner transform, so default and loaded avatars
            // match in shape.
            Glide.with(context)
                    .load(R.mipmap.ic_header_default)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(context, 5))
                    .into(textVH.imageIcon);
        }

        textVH.txtName.setText(requestInfo.requestUserName);
        textVH.txtContent.setText(requestInfo.msg);
        // The concatenation gives "yyyy-MM-dd HH:mm:ss"; that text is then passed to
        // TimeUtils.friendlyTime for display.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm" +
                ":ss");
        textVH.txtTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(requestInfo.currentTime,
                formatter)));
        // The same visibility rules as the non-sliding adapter: isAgree 0 shows the button, while
        // 1 and 2 show "已同意" or "已拒绝".
        if (requestInfo.ChildrenTypeId == 2) {
            if (requestInfo.isAgree==0)
            {
                textVH.btnAgree.setVisibility(View.VISIBLE);
                textVH.txtAgree.setVisibility(View.GONE);
            }
            else if (requestInfo.isAgree==1)
            {
                textVH.btnAgree.setVisibility(View.GONE);
                textVH.txtAgree.setVisibility(View.VISIBLE);
                textVH.txtAgree.setText("已同意");
            }
            else if (requestInfo.isAgree==2){
                textVH.btnAgree.setVisibility(View.GONE);
                textVH.txtAgree.setVisibility(View.VISIBLE);
                textVH.txtAgree.setText("已拒绝");
            }
        } else {
            textVH.btnAgree.setVisibility(View.GONE);
            textVH.txtAgree.setVisibility(View.GONE);
        }
        // The listener is removed for other types so that recycled holders do not keep a stale
        // click handler.
        if (requestInfo.ChildrenTypeId == 2) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
        // Both the button and the delete text report through the one button listener, together
        // with the clicked view.
        textVH.btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
        textVH.txtDelete.setOnClickListener(new View.OnClickListener() {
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
        // Stored before the helper is added, since the helper's callbacks read this field.
        mRecyclerView = recyclerView;
        //添加“条目点击”、“滑动删除”的监听器
        mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(mRecyclerView.getContext(), this));
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    //获取删除按钮的宽度
    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // The slide range is the declared layout width of the second child, and only when the row
        // root is a LinearLayout with exactly two children. For example, a delete child declared
        // 80px wide yields 80. Any other structure returns 0.
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup viewGroup = (ViewGroup) holder.itemView;
            if (viewGroup.getChildCount() == 2) {
                return viewGroup.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        // Delegates to the attached RecyclerView to map a touched child view to its holder.
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        // Returns the child view under the touch point, or null when none lies there.
        return mRecyclerView.findChildViewUnder(x, y);
    }

    /**
     * Its image field is a plain ImageView, since Glide sets its content directly.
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
            imageIcon = (ImageView) itemView.findViewById(R.id
                    .item_act_zujutoast_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_name);
            txtContent = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_content);
            txtTime = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_time);
            txtAgree = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_agree);
            btnAgree = (Button) itemView.findViewById(R.id.item_act_zujutoast_btn_agree);
            txtDelete = (TextView) itemView.findViewById(R.id.item_act_zujutoast_txt_delete);
        }
    }
}
