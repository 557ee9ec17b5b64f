/*
 * Binds ChatBeanTable conversation rows, each showing an image, a title, the last message, a
 * friendly time and an unread badge. isGroupChat decides whether group or one-to-one fields are
 * used. Taps on the whole row go to OnItemClickListener. Taps on the image or the delete view
 * share one OnBtnClickListener callback with the row position. Both listeners must be set before
 * rows are tapped.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.db.ChatBeanTable;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 消息页的会话列表：单聊显示对方头像和昵称，群聊显示组局封面和组局名；
 * 行左滑(SwipeLayout)露出删除，删除和头像的点击交给OnBtnClickListener
 */
public class MsgToastAdapter2 extends RecyclerView.Adapter<MsgToastAdapter2.MyViewHolder> {

    private List<ChatBeanTable> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;

    public MsgToastAdapter2(Context context, List<ChatBeanTable> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_msg_toast, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ChatBeanTable table = list.get(position);
        // Group chats use url and one-to-one chats use headImgUrl; a null or empty result shows
        // the default head.
        String url = table.isGroupChat ? table.url : table.headImgUrl;
        if (url != null && !"".equals(url)) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(context, 5))
                    .into(holder.imageIcon);
        } else {
            Glide.with(context).load(R.mipmap.ic_header_default).centerCrop().dontAnimate()
                    .transform(new CornersTransform(context, 5)).into(holder.imageIcon);
        }
        // Same group/single choice as the image: partyname for groups, name otherwise.
        holder.txtName.setText(table.isGroupChat ? table.partyname : table.name);
        // Content is shown through ChatRecordAdapter.getFaceText rather than set as plain text.
        // The stored time is in seconds and is multiplied by 1000 before TimeUtils formats it; for
        // example, 1,500,000,000 s becomes 1,500,000,000,000 ms.
        holder.txtContent.setText(ChatRecordAdapter.getFaceText(context, table.content));
        // time为秒
        holder.txtTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(table.time * 1000,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));
        // The badge appears only for a positive count, so 3 shows "3". Zero or a negative count
        // hides it with GONE, so it takes no space.
        if (table.newMsgNum > 0) {
            holder.txtNum.setVisibility(View.VISIBLE);
            holder.txtNum.setText(table.newMsgNum + "");
        } else {
            holder.txtNum.setVisibility(View.GONE);
        }

        // The position is captured when the row is bound. After removing a conversation, the
        // caller must notify the adapter so later rows rebind with their new positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        // One listener serves both the image and the delete view, so the OnBtnClickListener
        // receiver must tell them apart by the clicked View, for example by its id.
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        };
        holder.imageIcon.setOnClickListener(btnListener);
        holder.txtDelete.setOnClickListener(btnListener);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Caches the six child views once per inflated row. The image and delete ids carry the
     * item_frag_message prefix rather than item_msg_toast.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtNum;
        private TextView txtName;
        private TextView txtTime;
        private TextView txtContent;
        private TextView txtDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_frag_message_image_icon);
            txtNum = (TextView) itemView.findViewById(R.id.item_msg_toast_txt_num);
            txtName = (TextView) itemView.findViewById(R.id.item_msg_toast_txt_name);
            txtTime = (TextView) itemView.findViewById(R.id.item_msg_toast_txt_time);
            txtContent = (TextView) itemView.findViewById(R.id.item_msg_toast_txt_content);
            txtDelete = (TextView) itemView.findViewById(R.id.item_frag_message_txt_swipemenu);
        }
    }
}
