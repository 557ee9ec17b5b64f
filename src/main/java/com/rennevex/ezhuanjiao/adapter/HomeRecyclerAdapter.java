/*
 * Builds the home feed of parties. Each row shows a title image loaded with Glide, the party name,
 * a participant count, a start date and an address from a JPModel, plus a nested three-column grid
 * of participant avatars. Avatar taps open HomePageActivity for that user with a slide transition,
 * and taps elsewhere on the row go to the listener set through setOnItemClickListener. The context
 * must be an Activity, because the avatar handler casts it to one to override the transition.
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
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.JPModel;
import com.rennevex.ezhuanjiao.models.PartyPeople;
import com.rennevex.ezhuanjiao.ui.HomePageActivity;
import com.rennevex.ezhuanjiao.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页活动的适配器
 */
public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerAdapter.MyViewHolder> {

    private List<JPModel> list;
    private OnItemClickListener onItemClickListener;
    private LayoutInflater mInflater;
    private Context context;

    public HomeRecyclerAdapter(Context context, List<JPModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.frag_home_recycler_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        JPModel model = list.get(position);

        //设置活动标题图片
        if (!"".equals(model.indexurl)) {
            Glide.with(context)
                    .load(model.indexurl)
                    .placeholder(R.mipmap.pic_loading)
                    .error(R.mipmap.pic_loading)
                    .centerCrop()
                    .into(holder.imageTitle);
        } else {
            Glide.clear(holder.imageTitle);
            holder.imageTitle.setImageResource(R.mipmap.pic_loading);
        }
        holder.txtTitle.setText(model.partyName); //活动名字
        // The count leaves out the first partyPeople entry, matching the avatar grid below, so 4
        // entries show "3". Prefixing "" makes the value a string, because setText with an int
        // would treat it as a resource id.
        holder.txtPeopleNum.setText("" + (model.partyPeople.size() - 1)); //参与人数
        // partyStartTime is a string of seconds and is multiplied by 1000 to give milliseconds, so
        // "1500000000" becomes 1500000000000. That value goes to TimeUtils.getTime with a
        // year-month-day pattern.
        holder.txtTime.setText(TimeUtils.getTime(Long.parseLong(model.partyStartTime) * 1000, new SimpleDateFormat("yyyy-MM-dd"))); //开始时间
        holder.txtAddress.setText(model.partyAddress); //聚会地点

        //参与人头像列表，从第二个参与人开始
        final List<PartyPeople> headList = new ArrayList<>();
        for (int i = 1; i < model.partyPeople.size(); i++) {
            PartyPeople bean = new PartyPeople();
            bean.userId = model.partyPeople.get(i).userId;
            bean.userName = model.partyPeople.get(i).userName;
            bean.userHeadImgUrl = model.partyPeople.get(i).userHeadImgUrl;
            headList.add(bean);
        }


        // A new avatar adapter and layout manager are created on every bind, so a recycled row
        // never shows the previous party's avatars.
        final HomeHeaderAdapter headerAdapter = new HomeHeaderAdapter(context, headList);
        holder.recyclerView.setAdapter(headerAdapter);
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        headerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                //查看用户信息
                Intent intent = new Intent(context, HomePageActivity.class);
                // position here is the nested grid position, which hides the outer row position.
                // It indexes headList, so grid position 0 is partyPeople entry 1.
                intent.putExtra("userId", headList.get(position).userId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.from_left_out, R.anim.from_left_in);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the outer row position captured at bind; the listener must be set before a
                // tap.
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTitle; //标题
        private ImageView imageTitle; //标题图片
        private TextView txtPeopleNum; //参与人数
        private RecyclerView recyclerView; //参与人数头像
        private TextView txtTime;
        private TextView txtAddress;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.item_frag_home_txt_title);
            imageTitle = (ImageView) itemView.findViewById(R.id.item_frag_home_image_title);
            txtPeopleNum = (TextView) itemView.findViewById(R.id.item_frag_home_txt_peoplenum);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.item_frag_home_recycler_header);
            txtTime = (TextView) itemView.findViewById(R.id.item_frag_home_txt_time);
            txtAddress = (TextView) itemView.findViewById(R.id.item_frag_home_txt_address);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
