/*
 * Shows XYXPushTable notices as rows with the sender's avatar and name, then a comment text, a
 * like icon or a reply line chosen from the text in msg, and a preview of the related item as a
 * small picture or, failing that, its showName. Taps on the parts of a row go to the single
 * OnBtnClickListener with the row index. When attached to a RecyclerView the adapter keeps that
 * view and registers an ItemSlideHelper touch listener, answering its callbacks with a row's
 * horizontal range and with the view and holder under a touch point.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.db.XYXPushTable;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.rennevex.ezhuanjiao.views.ItemSlideHelper;

import java.util.List;

/**
 * 消息列表适配器
 */
public class XyxMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemSlideHelper.Callback {
    private List<XYXPushTable> list;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;
    /**
     * Null until onAttachedToRecyclerView runs; the two lookup callbacks at the end depend on it.
     */
    private RecyclerView mRecyclerView;

    public XyxMessageAdapter(List<XYXPushTable> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_xyxmessage_recycler_item, parent, false);
        return new TextVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever builds a TextVH, so this cast always holds.
        TextVH textVH = (TextVH) holder;

        XYXPushTable table = list.get(position);
        // A null or empty addLikedUserHead falls back to the bundled default header.
        if (table.addLikedUserHead != null && !"".equals(table.addLikedUserHead)) {
            Glide.with(context)
                    .load(table.addLikedUserHead)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(context, 5))
                    .into(textVH.imageIcon);
        } else {
            Glide.with(context)
                    .load(R.mipmap.ic_header_default)
                    .centerCrop()
                    .transform(new CornersTransform(context, 5))
                    .into(textVH.imageIcon);
        }
        textVH.txtName.setText(table.addLikedUserName);
        // The msg checks run in this order, so text holding more than one marker takes the first
        // matching branch. A comment shows its content; a like shows only the icon, with the text
        // kept INVISIBLE so the row keeps its layout space.
        if (table.msg.contains("评论了")) {
            textVH.imageZan.setVisibility(View.GONE);
            textVH.txtContent.setVisibility(View.VISIBLE);
            textVH.txtContent.setText(table.content);
            textVH.txtContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnClickListener.btnClick(v, position);
                }
            });
        } else if (table.msg.contains("已赞了")) {
            textVH.imageZan.setVisibility(View.VISIBLE);
            textVH.txtContent.setVisibility(View.INVISIBLE);
        } else if (table.msg.contains("回复了")) {
            textVH.imageZan.setVisibility(View.GONE);
            textVH.txtContent.setVisibility(View.VISIBLE);
            // A reply reads as the reply marker, the nickname of JYYApplication.myself, a colon
            // and the content, so nickname "B" with content "hi" gives "回复B:hi";
            // JYYApplication.myself must be set before such a row is bound.
            textVH.txtContent.setText("回复" + JYYApplication.myself.nickname + ":" + table.content);
            textVH.txtContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnClickListener.btnClick(v, position);
                }
            });
        }
        // A non-empty showSmallPic wins over showName, showing the picture and hiding the text;
        // the text is used only when there is no picture and showName is not the empty string.
        if (table.showSmallPic != null && !"".equals(table.showSmallPic)) {
            textVH.imageXyxContent.setVisibility(View.VISIBLE);
            textVH.txtXyxContent.setVisibility(View.GONE);
            Glide.with(context)
                    .load(table.showSmallPic)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .into(textVH.imageXyxContent);
        } else if (!"".equals(table.showName)) {
            textVH.imageXyxContent.setVisibility(View.GONE);
            textVH.txtXyxContent.setVisibility(View.VISIBLE);
            textVH.txtXyxContent.setText(table.showName);
        }

        // These four listeners pass the same position, so the clicked View is the only thing that
        // tells delete, avatar, preview image and preview text apart.
        textVH.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
        textVH.imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
        textVH.imageXyxContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
        textVH.txtXyxContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    /**
     * Must be called before any part of a row is tapped, since every click handler in
     * onBindViewHolder calls this listener directly.
     */
    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    class TextVH extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtName;
        private TextView txtContent;
        private TextView txtTime;
        private TextView txtDelete;

        private TextView txtXyxContent;
        private ImageView imageXyxContent;
        private ImageView imageZan;

        public TextVH(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_xyxmessage_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_xyxmessage_txt_name);
            txtContent = (TextView) itemView.findViewById(R.id.item_act_xyxmessage_txt_content);
            txtTime = (TextView) itemView.findViewById(R.id.item_act_xyxmessage_txt_time);
            txtDelete = (TextView) itemView.findViewById(R.id.item_act_xyxmessage_txt_delete);

            txtXyxContent = (TextView) itemView.findViewById(R.id.item_act_xyxmessage_txt_xyxcontent);
            imageXyxContent = (ImageView) itemView.findViewById(R.id.item_act_xyxmessage_image_xyxcontent);
            imageZan = (ImageView) itemView.findViewById(R.id.item_act_xyxmessage_image_zan);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView is kept for the lookup callbacks, and the ItemSlideHelper is handed
        // this adapter as its Callback, which is how it gets ranges and target views.
        mRecyclerView = recyclerView;
        mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(mRecyclerView.getContext(), this));
    }

    @Override
    public int getItemCount() {
        return (list != null) ? list.size() : 0;
    }

    // ***********************************************************************************************
    // ItemSlideHelper.Callback
    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // The range is nonzero only when the row root is a LinearLayout with exactly two children,
        // and it is the declared layout width of the second child, not its measured width. A
        // second child declared 80dp wide on a density-2 screen inflates to 160, so 160 is
        // returned; any other row shape returns 0.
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
        // Maps a child view back to its holder through the attached RecyclerView.
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        // Returns the row whose bounds contain the touch point, or null when the point hits no
        // row.
        return mRecyclerView.findChildViewUnder(x, y);
    }
    // ***********************************************************************************************
}
