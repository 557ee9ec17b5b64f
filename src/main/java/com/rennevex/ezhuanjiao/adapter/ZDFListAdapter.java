/*
 * Binds each ZDFModel shop to a card showing its image, a partner badge, name, type, per-person
 * price, address and formatted distance. The card also holds a nested three-column grid of the
 * shop's people from mnrList. Tapping a person in that grid opens HomePageActivity for that
 * person's id directly from here. Tapping the card itself is forwarded with its position to the
 * OnItemClickListener. The context must be an Activity, because the grid click casts it to set the
 * transition animation.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.ZDFModel;
import com.rennevex.ezhuanjiao.ui.HomePageActivity;
import com.rennevex.ezhuanjiao.utils.DistanceUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.util.List;

public class ZDFListAdapter extends RecyclerView.Adapter<ZDFListAdapter.MyViewHolder> {

    private List<ZDFModel> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;

    public ZDFListAdapter(Context context, List<ZDFModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_zdflist_recycler_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ZDFModel model = list.get(position);
        // Only the empty string selects the bundled shop image; a null URL fails this check and
        // goes to the network load.
        if (!"".equals(model.shophdurl)) {
            Glide.with(context).load(model.shophdurl).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_loading).transform(new CornersTransform(context, 5)).dontAnimate().into(holder.imageIcon);
        } else {
            Glide.with(context).load(R.mipmap.ic_zdf_detail).transform(new CornersTransform(context, 5)).dontAnimate().into(holder.imageIcon);
        }
        // The partner badge shows only when isparter equals 1; any other value hides it.
        if (model.isparter == 1) {
            holder.imagePartner.setVisibility(View.VISIBLE);
        } else {
            holder.imagePartner.setVisibility(View.GONE);
        }
        holder.txtName.setText(model.name);
        // shopType must be non-null, since its typeName is read directly.
        holder.txtType.setText(model.shopType.typeName);
        holder.txtPrice.setText("¥ " + model.price + "元/人");
        holder.txtAddress.setText(model.address);
        // distance arrives as a string and must parse as an int before DistanceUtils formats it.
        holder.txtDistance.setText(DistanceUtils.DistanceFormat(Integer.parseInt(model.distance)));
        // A new nested adapter and layout manager are created on every bind, so a recycled card
        // never shows the previous shop's people.
        final ZdfHeadAdapter headerAdapter = new ZdfHeadAdapter(context, model.mnrList);
        holder.recyclerView.setAdapter(headerAdapter);
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        headerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, HomePageActivity.class);
                intent.putExtra("userId", model.mnrList.get(position).id);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.from_left_out, R.anim.from_left_in);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind; setOnItemClickListener must be called before
                // the first tap.
                onItemClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return list != null ? list.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Looks up each child view once per inflated card, so binding only sets values on cached
     * references.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_zdflist_image_icon);
            imagePartner = (ImageView) itemView.findViewById(R.id.item_act_zdflist_image_partner);
            txtName = (TextView) itemView.findViewById(R.id.item_act_zdflist_txt_name);
            txtAddress = (TextView) itemView.findViewById(R.id.item_act_zdflist_txt_addr);
            txtDistance = (TextView) itemView.findViewById(R.id.item_act_zdflist_txt_distance);
            txtPrice = (TextView) itemView.findViewById(R.id.item_act_zdflist_txt_price);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.item_act_zdflist_recycler_zhanggui);
            txtType = (TextView) itemView.findViewById(R.id.item_act_zdflist_txt_type);
        }

        private ImageView imageIcon;
        private ImageView imagePartner;
        private TextView txtName;
        private TextView txtAddress;
        private TextView txtDistance;
        private TextView txtPrice;
        private RecyclerView recyclerView;
        private TextView txtType;

    }
}
