/*
 * Binds XYXModel.CommentListBean entries to comment rows showing the avatar from imgUrl, userName,
 * the comment text and a friendly time. A row whose fuId is non-zero is shown as a reply, prefixed
 * with the name of the user it answers. Row taps go to the listener from setOnItemClickListener
 * with the row index.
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
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.XYXModel;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 评论列表适配器
 */
public class XyxDetailAdapter extends RecyclerView.Adapter<XyxDetailAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private List<XYXModel.CommentListBean> list;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public XyxDetailAdapter(Context context, List<XYXModel.CommentListBean> list) {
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
                R.layout.act_xyxdetail_recycler_item, parent, false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtName;
        private TextView txtContent;
        private TextView txtTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_xyxdetail_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_xyxdetail_txt_name);
            txtContent = (TextView) itemView.findViewById(R.id.item_act_xyxdetail_txt_comment);
            txtTime = (TextView) itemView.findViewById(R.id.item_act_xyxdetail_txt_time);
        }
    }

    /**
     * 数据的绑定
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        XYXModel.CommentListBean bean = list.get(position);
        // Both a null and an empty imgUrl fall back to the bundled default header, so only a
        // non-empty URL starts a network load with loading and error placeholders.
        if (bean.imgUrl != null && !"".equals(bean.imgUrl)) {
            Glide.with(context)
                    .load(bean.imgUrl)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_error)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(context, 5))
                    .into(holder.imageIcon);
        } else {
            Glide.with(context)
                    .load(R.mipmap.ic_header_default)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new CornersTransform(context, 5))
                    .into(holder.imageIcon);
        }
        holder.txtName.setText(bean.userName);
        // An fuId of 0 shows the content as is; any other value builds the text from the reply
        // marker, ofuserName, a full-width colon and the content, so ofuserName "A" with content
        // "ok" gives "回复A：ok".
        if (bean.fuId == 0) {
            holder.txtContent.setText(bean.content);
        } else {
            holder.txtContent.setText("回复" + bean.ofuserName + "：" + bean.content);
        }
        // contentTime is read as a decimal string of seconds and multiplied by 1000 to get
        // milliseconds, e.g. "1500" becomes 1500000; that value and the yyyy-MM-dd HH:mm:ss
        // pattern go to TimeUtils.getTime, whose result goes to TimeUtils.friendlyTime. A null or
        // non-numeric string makes Long.parseLong throw, so the field must hold digits.
        holder.txtTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(Long.parseLong(bean.contentTime) * 1000,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));

        // 点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClickListener must be called before a row can be tapped.
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (list != null) ? list.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
