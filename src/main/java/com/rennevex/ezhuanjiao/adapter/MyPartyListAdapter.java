/*
 * Binds MyParty entries to party rows showing the host avatar, title, start time, address, price
 * line, state, distance, a row of stars and a grid of labels. Each bind builds fresh child
 * adapters: a horizontal PartyStarAdapter for the star count and a PartyListItemAdapter over the
 * entry's CheckboxLable. Taps, long presses and avatar taps all go to the one
 * OnItemHeadClickListener with the row position. A row whose state is 已结束 gets a red state text on
 * a grey background; any other state uses the applying colour on white.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnItemHeadClickListener;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.utils.DistanceUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;
import com.rennevex.ezhuanjiao.views.ScrollGridView;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyPartyListAdapter extends RecyclerView.Adapter<MyPartyListAdapter.MyViewHolder> {
    private List<MyParty> list;
    private Context context;
    private LayoutInflater mInflater;

    private OnItemHeadClickListener mOnItemClickListener;

    public MyPartyListAdapter(Context context, List<MyParty> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_party_recycler_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        MyParty myParty = list.get(position);
        // Null and empty URLs both fall to the default avatar; anything else is loaded with
        // pic_loading as placeholder and error image.
        if (myParty.headImgUrl != null && !"".equals(myParty.headImgUrl)) {
            Glide.with(context)
                    .load(myParty.headImgUrl)
                    .placeholder(R.mipmap.pic_loading)
                    .error(R.mipmap.pic_loading)
                    .centerCrop()
                    .transform(new CornersTransform(context))
                    .into(holder.imageIcon);
        } else {
            Glide.with(context)
                    .load(R.mipmap.ic_header_default)
                    .centerCrop()
                    .transform(new CornersTransform(context))
                    .into(holder.imageIcon);
        }
        holder.txtTitle.setText(myParty.title);
        if (myParty.startTime != null && !"".equals(myParty.startTime)) {
            // startTime is read as seconds since the epoch, and multiplying by 1000 gives
            // milliseconds: 1500000000 becomes 1500000000000 before it is formatted as yyyy-MM-dd
            // HH:mm. Null or empty leaves the time view untouched, and non-numeric text makes
            // Long.parseLong throw.
            holder.txtTime.setText(TimeUtils.getTime(Long.parseLong(myParty.startTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        }
        holder.txtPlace.setText(myParty.addres);

        StringBuffer buffer = new StringBuffer();
        // Joins label, price and unit: a radioLable of X and a price of 50 give X ¥50元/人.
        buffer.append(myParty.radioLable).append(" ¥").append(myParty.price).append("元/人");
        holder.txtPrice.setText(buffer.toString());
        holder.txtState.setText(myParty.state);
        // distance is parsed as an integer and formatted by DistanceUtils. Null or empty sets an
        // empty text so a reused row shows no distance, and non-numeric text makes
        // Integer.parseInt throw.
        if (myParty.distance != null && !"".equals(myParty.distance)) {
            holder.txtDistance.setText(DistanceUtils.DistanceFormat(Integer.parseInt(myParty.distance)));
        } else {
            holder.txtDistance.setText("");
        }
        // A new layout manager and star adapter are made on every bind, since the count differs
        // per row. With zero or fewer stars the adapter is removed and the count label hidden, so
        // a reused holder shows no stars.
        if (myParty.starcount > 0) {
            PartyStarAdapter adapter = new PartyStarAdapter(context, myParty.starcount);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerStar.setLayoutManager(layoutManager);
            holder.recyclerStar.setAdapter(adapter);
            holder.txtStarNum.setVisibility(View.VISIBLE);
            holder.txtStarNum.setText("(" + myParty.starcount + "颗星)");
        } else {
            holder.recyclerStar.setAdapter(null);
            holder.txtStarNum.setVisibility(View.GONE);
        }
        // The label grid also gets a new adapter on each bind, fed with this entry's
        // CheckboxLable.
        holder.gridView.setAdapter(new PartyListItemAdapter(context, myParty.CheckboxLable));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemClickListener.onItemLongClick(v, position);
                // Returning true consumes the long press, so the click listener above does not
                // also fire for it.
                return true;
            }
        });
        // The avatar's own listener takes its taps, so they report onHeadClick rather than
        // onItemClick.
        holder.imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onHeadClick(position);
            }
        });
        // Both the text colour and the background are set in each branch because holders are
        // reused. Setting them only for ended parties would leave grey rows behind after
        // recycling.
        if ("已结束".equals(myParty.state)) {
            holder.txtState.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
            holder.itemView.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
            holder.txtState.setTextColor(context.getResources().getColor(R.color.applying));
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtTitle;
        private TextView txtTime;
        private TextView txtPlace;
        private TextView txtPrice;
        private TextView txtState;
        private ScrollGridView gridView;
        private TextView txtDistance;
        private RecyclerView recyclerStar;
        private TextView txtStarNum;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_party_recycler_image_icon);
            txtTitle = (TextView) itemView.findViewById(R.id.item_party_recycler_txt_title);
            txtTime = (TextView) itemView.findViewById(R.id.item_party_recycler_txt_time);
            txtPlace = (TextView) itemView.findViewById(R.id.item_party_recycler_txt_place);
            txtPrice = (TextView) itemView.findViewById(R.id.item_party_recycler_txt_price);
            txtState = (TextView) itemView.findViewById(R.id.item_party_recycler_txt_state);
            gridView = (ScrollGridView) itemView.findViewById(R.id.item_party_recycler_grid);
            txtDistance = (TextView) itemView.findViewById(R.id.item_party_recycler_txt_distance);
            recyclerStar = (RecyclerView) itemView.findViewById(R.id.item_party_recycler_recycler_star);
            txtStarNum = (TextView) itemView.findViewById(R.id.item_party_recycler_txt_starnum);
        }
    }

    public void setOnItemClickListener(OnItemHeadClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
