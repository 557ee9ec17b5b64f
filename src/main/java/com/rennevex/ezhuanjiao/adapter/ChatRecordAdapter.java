/*
 * Chooses a right or left row layout from record.from, then binds each ChatRecordTable by hiding
 * every content area and showing only the one that matches contentType: voice bubble, local image
 * file, gift, or text with face images. Times are stored in seconds and passed to TimeUtils as
 * milliseconds; avatars load through Glide with a rounded-corner transform. getFaceText is static
 * and turns #[face/png/...]# markers into ImageSpans. Clicks on the avatar, picture and voice
 * bubble share one listener that hands the view and position to OnBtnClickListener.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.constants.MessageType;
import com.rennevex.ezhuanjiao.db.ChatRecordTable;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天记录适配器：from 1为自己发出(右侧)，2为收到(左侧)；
 * contentType 1文字(含表情)，2语音，3图片，4礼物。
 * 头像、图片、语音的点击交给OnBtnClickListener，由ChatActivity按View的id区分
 */
public class ChatRecordAdapter extends RecyclerView.Adapter<ChatRecordAdapter.MyViewHolder> {

    /**
     * from 1 uses the right layout; every other value uses the left.
     */
    private static final int TYPE_RIGHT = 1;
    private static final int TYPE_LEFT = 2;
    /**
     * Group 1 is the asset path and needs exactly three digits. For example,
     * "hi#[face/png/f_static_012.png]#" yields "face/png/f_static_012.png".
     */
    private static final Pattern FACE = Pattern.compile("#\\[(face/png/f_static_\\d{3}\\.png)\\]#");

    private List<ChatRecordTable> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnBtnClickListener onBtnClickListener;
    /**
     * Read once at construction; voice bubble widths scale from it.
     */
    private int screenWidth;

    public ChatRecordAdapter(Context context, List<ChatRecordTable> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).from == 1 ? TYPE_RIGHT : TYPE_LEFT;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        if (viewType == TYPE_RIGHT) {
            holder = new MyViewHolder(mInflater.inflate(R.layout.item_chat_record_right, parent, false));
            // The voice animation background depends on the side, and a holder's side never
            // changes, so it is set once at creation.
            holder.viewAnim.setBackgroundResource(R.drawable.adj);
        } else {
            holder = new MyViewHolder(mInflater.inflate(R.layout.item_chat_record_left, parent, false));
            holder.viewAnim.setBackgroundResource(R.drawable.adj_left);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ChatRecordTable record = list.get(position);
        // time为秒
        holder.txtTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(record.time * 1000,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));
        // A null or empty URL falls back to the default avatar with the same rounded transform.
        if (record.headImgUrl != null && !"".equals(record.headImgUrl)) {
            Glide.with(context)
                    .load(record.headImgUrl)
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
        // Holders are recycled across content types, so every area is hidden first; otherwise a
        // text row reused from a voice row would still show the bubble.
        holder.txtContent.setVisibility(View.GONE);
        holder.imageMessage.setVisibility(View.GONE);
        holder.linearRecord.setVisibility(View.GONE);
        holder.txtSecond.setVisibility(View.GONE);
        holder.viewUnread.setVisibility(View.GONE);
        holder.linearGift.setVisibility(View.GONE);
        // Text is the fallback for any contentType not matched below.
        if (record.contentType == MessageType.CHAT_YUYIN) {
            //语音：气泡长度随时长变化，最长60s
            holder.linearRecord.setVisibility(View.VISIBLE);
            holder.txtSecond.setVisibility(View.VISIBLE);
            // Rounded for the label: 12.6 shows as 13".
            holder.txtSecond.setText(Math.round(record.recordTime) + "\"");
            float seconds = Math.min(record.recordTime, 60);
            ViewGroup.LayoutParams lp = holder.linearRecord.getLayoutParams();
            // 16% of the screen plus up to 50% by duration. On a 1080 px screen, 30 s gives 172.8
            // + 270 = 442 px; anything 60 s or longer caps at 712 px.
            lp.width = (int) (screenWidth * 0.16f + screenWidth * 0.5f / 60 * seconds);
            holder.linearRecord.setLayoutParams(lp);
            // The unread dot shows only on received voice messages not yet read.
            if (record.from != 1 && !record.isRead) {
                holder.viewUnread.setVisibility(View.VISIBLE);
            }
        } else if (record.contentType == MessageType.CHAT_PIC) {
            //图片：本地文件
            holder.imageMessage.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(new File(record.content))
                    .placeholder(R.mipmap.pic_loading)
                    .error(R.mipmap.ic_load_error)
                    .dontAnimate()
                    .into(holder.imageMessage);
        } else if (record.contentType == MessageType.CHAT_GIFT) {
            //礼物
            holder.linearGift.setVisibility(View.VISIBLE);
            if (record.giftPic != null && !"".equals(record.giftPic)) {
                Glide.with(context)
                        .load(record.giftPic)
                        .placeholder(R.mipmap.ic_head_loading)
                        .error(R.mipmap.ic_head_error)
                        .dontAnimate()
                        .into(holder.imageGift);
            }
            holder.txtGift.setText(record.giftName);
        } else {
            holder.txtContent.setVisibility(View.VISIBLE);
            holder.txtContent.setText(getFaceText(context, record.content));
        }

        // One listener per bind with the position captured; the handler tells the clicked view
        // apart by its id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        };
        holder.imageIcon.setOnClickListener(listener);
        holder.imageMessage.setOnClickListener(listener);
        holder.linearRecord.setOnClickListener(listener);
    }

    /**
     * 把文字中的表情串 #[face/png/f_static_000.png]# 换成assets中对应的表情图片
     */
    public static SpannableString getFaceText(Context context, String content) {
        // Null content gives an empty string. Each span covers the whole marker including #[ and
        // ]#, so the image replaces all of it on screen.
        SpannableString ss = new SpannableString(content != null ? content : "");
        Matcher m = FACE.matcher(ss);
        // Spans don't alter the text, so match offsets stay valid as spans are added; an asset
        // that fails to open leaves its marker as plain text.
        while (m.find()) {
            try {
                InputStream is = context.getAssets().open(m.group(1));
                ss.setSpan(new ImageSpan(context, BitmapFactory.decodeStream(is)), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ss;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTime;
        private ImageView imageIcon;
        private TextView txtContent;
        private ImageView imageMessage;
        /**
         * Kept as a plain View, because only its width and visibility are changed.
         */
        private View linearRecord;
        private View viewAnim;
        private TextView txtSecond;
        private View viewUnread;
        private LinearLayout linearGift;
        private ImageView imageGift;
        private TextView txtGift;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtTime = (TextView) itemView.findViewById(R.id.item_act_chat_txt_time);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_chat_image_icon);
            txtContent = (TextView) itemView.findViewById(R.id.item_act_chat_txt_content);
            imageMessage = (ImageView) itemView.findViewById(R.id.item_act_chat_image_message);
            linearRecord = itemView.findViewById(R.id.recorder_length);
            viewAnim = itemView.findViewById(R.id.item_act_chat_record_anim);
            txtSecond = (TextView) itemView.findViewById(R.id.item_act_chat_txt_second);
            viewUnread = itemView.findViewById(R.id.item_act_chat_view_unread);
            linearGift = (LinearLayout) itemView.findViewById(R.id.item_act_chat_linear_gift);
            imageGift = (ImageView) itemView.findViewById(R.id.item_act_chat_image_gift);
            txtGift = (TextView) itemView.findViewById(R.id.item_act_chat_txt_gift);
        }
    }
}
