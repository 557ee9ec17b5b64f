/*
 * Shows AddressBookModel entries as rows holding an avatar, a nickname and a phone number. Each
 * bind loads the avatar through Glide from headImgUrl, falling back to a bundled default image,
 * and wires a row click that passes the position to the listener installed with
 * setOnItemClickListener. The list and context come in through the constructor and are kept for
 * binding.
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
import com.rennevex.ezhuanjiao.models.AddressBookModel;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.MyViewHolder> {

    /**
     * Created once from the constructor context and used by onCreateViewHolder.
     */
    private LayoutInflater mInflater;
    private List<AddressBookModel> list;

    private OnItemClickListener onItemClickListener;

    /**
     * Kept for Glide requests and CornersTransform during binding.
     */
    private Context context;

    public AddressBookAdapter(Context context, List<AddressBookModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout
                .act_searchfriend_recycler_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        AddressBookModel bean = list.get(position);
        // Only the exact empty string selects the bundled default; any other value is handed to
        // Glide, with loading and error images.
        if (!"".equals(bean.headImgUrl)) {
            Glide.with(context)
                    .load(bean.headImgUrl)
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
        holder.txtName.setText(bean.nickname);
        holder.txtPhone.setText(bean.phone);
        // The handler is replaced on each bind, so a recycled holder reports the position of the
        // row it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    /**
     * Looks up the avatar, nickname and phone views once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageIcon;
        private TextView txtName;
        private TextView txtPhone;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id
                    .item_act_searchfriend_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_searchfriend_txt_nickname);
            txtPhone = (TextView) itemView.findViewById(R.id.item_act_searchfriend_txt_phone);
        }
    }

    /**
     * Must be set before any row is clicked, because the click handler calls this listener
     * directly.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }
}
