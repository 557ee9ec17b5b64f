/*
 * Shows friend search results: each row has an avatar, a nickname, and either the phone value or
 * the user's code. onCreateViewHolder inflates the row, MyViewHolder finds its views once, and
 * onBindViewHolder fills them from the FriendInfo at each position. Row taps go by position to the
 * OnItemClickListener.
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
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

public class SearchFriendAdapter extends RecyclerView.Adapter<SearchFriendAdapter.MyViewHolder> {
    /**
     * Search results read by position; a null list gives zero rows.
     */
    private List<FriendInfo> list;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private Context context;

    public SearchFriendAdapter(Context context, List<FriendInfo> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public SearchFriendAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_searchfriend_recycler_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        FriendInfo bean = list.get(position);
        // A non-empty avatar URL is loaded as is, and a null or empty one shows the default header
        // image. Both paths use the same CornersTransform with 5, so all avatars look alike.
        if (bean.headImgUrl != null && !"".equals(bean.headImgUrl)) {
            Glide.with(context)
                    .load(bean.headImgUrl)
                    .transform(new CornersTransform(context, 5))
                    .dontAnimate()
                    .into(myViewHolder.imageIcon);
        } else {
            Glide.with(context)
                    .load(R.mipmap.ic_header_default)
                    .transform(new CornersTransform(context, 5))
                    .dontAnimate()
                    .into(myViewHolder.imageIcon);
        }
        myViewHolder.txtName.setText(bean.nickname);
        // Values longer than a phone number are shown as the user's code instead
        if (bean.phone.length() > 11) {
            // A 12-character phone value shows the code, while an 11-character one shows the phone
            // itself. phone must be non-null, since length() is called on it directly.
            myViewHolder.txtPhone.setText(bean.code);
        } else {
            myViewHolder.txtPhone.setText(bean.phone);
        }

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time. The listener is called without a
                // null check, so it must be set first.
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Holds the avatar, nickname and phone views found once per row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtName;
        private TextView txtPhone;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_searchfriend_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_searchfriend_txt_nickname);
            txtPhone = (TextView) itemView.findViewById(R.id.item_act_searchfriend_txt_phone);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
