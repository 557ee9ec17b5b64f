/*
 * Shows a list of MyStarModel entries. Each row has the partner's avatar, nickname, a friendly
 * time, the party name, an optional comment, and a horizontal nested RecyclerView with one cell
 * per star. onCreateViewHolder inflates the row, and MyViewHolder looks up its views once.
 * onBindViewHolder fills those views from the model at the given position and builds a fresh
 * nested adapter and layout manager on every bind. Row taps are passed by position to the
 * OnItemClickListener stored through setOnItemClickListener.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.MyStarModel;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class MyStarAdapter extends RecyclerView.Adapter<MyStarAdapter.MyViewHolder> {
    /**
     * Rows are read from this list on every bind; a null list counts as zero rows in getItemCount.
     */
    private List<MyStarModel> list;
    private LayoutInflater mInflater;
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;

    public MyStarAdapter(Context context, List<MyStarModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public MyStarAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent so layout params resolve, but not attached, because
        // RecyclerView adds the view itself.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_mystar_recycler_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyStarAdapter.MyViewHolder myViewHolder, final int position) {
        MyStarModel model = list.get(position);
        // A non-empty avatar URL is loaded with loading and error placeholders. A null or empty
        // one falls back to the default header image. Both paths use the same CornersTransform
        // with 5, so loaded and default avatars match.
        if (model.ptnerheadimg != null && !"".equals(model.ptnerheadimg)) {
            Glide.with(context)
                    .load(model.ptnerheadimg)
                    .placeholder(R.mipmap.ic_head_loading)
                    .error(R.mipmap.ic_head_loading)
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
        myViewHolder.txtName.setText(model.ptnernickname);

        // model.time holds seconds as a decimal string, and multiplying by 1000 gives
        // milliseconds; for example "90" becomes 90000. The result is formatted as yyyy-MM-dd
        // HH:mm:ss, then passed to friendlyTime. A non-numeric time throws NumberFormatException
        // here.
        myViewHolder.txtTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(Long.parseLong(model.time) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));

        myViewHolder.txtPartyName.setText("主题：" + model.partyname);

        // Only the exact empty string hides the comment, so a null comment takes the visible
        // branch and is passed to setText.
        if (!"".equals(model.comment)) {
            myViewHolder.txtComment.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myViewHolder.recyclerView.getLayoutParams();
            // DensityUtil.dip2px converts dp to pixels. The params object is the nested recycler's
            // own, changed in place; with a comment the star row gets no bottom margin, and
            // without one it gets 15 dp.
            params.bottomMargin = DensityUtil.dip2px(0);

            myViewHolder.txtComment.setText(model.comment);
        } else {
            myViewHolder.txtComment.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myViewHolder.recyclerView.getLayoutParams();
            params.bottomMargin = DensityUtil.dip2px(15);

            myViewHolder.recyclerView.setLayoutParams(params);
        }

        // One placeholder entry per star to render
        List<String> starList = new ArrayList<>();
        // A count of 3 adds three empty strings, so the nested adapter draws three cells; a count
        // of zero or less adds none.
        for (int i = 0; i < model.count; i++) {
            starList.add("");
        }
        // A new adapter and horizontal LinearLayoutManager are set on every bind, replacing
        // whatever a recycled holder carried from an earlier row.
        myViewHolder.recyclerView.setAdapter(new HomePageAdapter(context, starList, 1));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        myViewHolder.recyclerView.setLayoutManager(layoutManager);

        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this holder was bound. The listener is called
                // without a null check, so it must be set before any row is tapped.
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Caches the row's child views so findViewById runs once per holder, not once per bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private TextView txtTime;
        private TextView txtPartyName;
        private TextView txtComment;
        private ImageView imageIcon;
        private RecyclerView recyclerView;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_mystar_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_act_mystar_txt_name);
            txtTime = (TextView) itemView.findViewById(R.id.item_act_mystar_txt_time);
            txtPartyName = (TextView) itemView.findViewById(R.id.item_act_mystar_txt_partyname);
            txtComment = (TextView) itemView.findViewById(R.id.item_act_mystar_txt_comment);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.item_act_mystar_recycler_star);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
