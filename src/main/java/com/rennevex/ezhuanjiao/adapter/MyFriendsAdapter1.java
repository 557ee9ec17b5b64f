/*
 * Lists FriendInfo rows that can be swiped sideways to reveal a delete control, using
 * ItemSlideHelper for the gesture. When attached, the adapter keeps the RecyclerView and registers
 * the helper on it as a touch listener. The helper then calls back through getHorizontalRange,
 * getChildViewHolder and findTargetView to find the row under a touch and how far it may slide.
 * Binding fills the nickname and avatar, loading the avatar with xUtils and one shared
 * ImageOptions. The delete text and the avatar report to the OnBtnClickListener, and the rest of
 * the row reports to the OnItemClickListener.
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

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.views.ItemSlideHelper;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyFriendsAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemSlideHelper.Callback {

    private List<FriendInfo> list;
    private Context context;
    /**
     * Built once in the constructor and reused for every avatar load: center-cropped, square,
     * rounded, memory-cached, with a loading image and the default avatar on failure.
     */
    private ImageOptions options;

    private OnBtnClickListener onBtnClickListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Set in onAttachedToRecyclerView. getChildViewHolder and findTargetView read it, so they rely
     * on the adapter having been attached first.
     */
    private RecyclerView mRecyclerView;

    public MyFriendsAdapter1(List<FriendInfo> list, Context context) {
        this.list = list;
        this.context = context;
        options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.pic_loading)// 加载中默认显示图片
                .setFailureDrawableId(R.mipmap.ic_header_default)// 加载失败后默认显示图片
                .setUseMemCache(true)// 设置使用缓存
                .setIgnoreGif(false) // 不忽略 Gif 图片
                .setCircular(false) // 不使用圆形头像
                .setSquare(true)
                .setRadius(10)
                        // 设置圆角图片
                .build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.act_myfriends_recycler_item1, parent, false);
        // Every row uses this single holder type, which the cast in onBindViewHolder relies on.
        return new TextVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextVH textVH = (TextVH) holder;
        textVH.txtNickname.setText(list.get(position).nickname);
        // The delete text and the avatar both report through onBtnClickListener. The listener
        // tells them apart by the View it receives, and the position captured at bind time.
        textVH.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
        // An empty URL shows the default avatar directly, without an xUtils request.
        if (!"".equals(list.get(position).headImgUrl)) {
            x.image().bind(textVH.imageIcon, list.get(position).headImgUrl, options);
        } else {
            textVH.imageIcon.setImageResource(R.mipmap.ic_header_default);
        }
        //在ViewHolder内的按钮的事件回调放到这里处理
        textVH.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        //在ViewHolder内的按钮的事件回调放到这里处理
        textVH.imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClickListener.btnClick(v, position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
        // The helper is given this adapter as its Callback, so it reaches rows only through the
        // Callback methods below.
        mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(mRecyclerView.getContext(), this));
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Tells the slide helper how far a row may move. This is the declared layout width of the
     * second child when the row is a LinearLayout with exactly two children; otherwise it is 0,
     * meaning no slide. For example, a row holding a content block and a delete view declared 80
     * px wide returns 80. A width given as MATCH_PARENT or WRAP_CONTENT comes back as that
     * negative constant, not a measured size.
     */
    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup viewGroup = (ViewGroup) holder.itemView;

            //有两个子View才生效(删除按钮长度)
            if (viewGroup.getChildCount() == 2) {
                return viewGroup.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        // Delegates to the attached RecyclerView to map a touched child view back to its holder.
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        // Returns the row under the touch point in RecyclerView coordinates, or null when the
        // point is not over any row.
        return mRecyclerView.findChildViewUnder(x, y);
    }

    class TextVH extends RecyclerView.ViewHolder {
        ImageView imageIcon;
        TextView txtNickname;
        TextView txtDelete;

        public TextVH(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_myfriends_image_icon);
            txtNickname = (TextView) itemView.findViewById(R.id.item_act_myfriends_txt_nickname);
            txtDelete = (TextView) itemView.findViewById(R.id.item_act_myfriends_txt_delete);
        }
    }
}
