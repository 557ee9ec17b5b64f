/*
 * Binds each XYXModel post to an inflated feed card: avatar, name, text, like and comment counts,
 * a friendly time, a delete icon for the current user's own posts, a three-column picture grid,
 * like state, sex icon, an optional address and an optional linked party block. The post text
 * starts clamped to four lines. After layout, a global-layout callback checks whether the text was
 * cut off, and only then offers a toggle that expands or collapses it. Clicks are not handled here
 * but forwarded with the adapter position. The card itself goes to the OnItemClickListener, while
 * the like, comment, delete, avatar and party views all go to the OnBtnClickListener, which must
 * tell them apart by the view it receives.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.PicModel;
import com.rennevex.ezhuanjiao.models.XYXModel;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The list is held by reference, so changes the caller makes to it appear after the caller
 * notifies the adapter.
 */
public class XyxRecyclerAdapter extends RecyclerView.Adapter<XyxRecyclerAdapter.MyViewHolder> {

    private List<XYXModel> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;

    public XyxRecyclerAdapter(Context context, List<XYXModel> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated without attaching it to the parent; RecyclerView attaches it when
        // the holder is laid out.
        XyxRecyclerAdapter.MyViewHolder holder = new XyxRecyclerAdapter.MyViewHolder(mInflater.inflate(R.layout.frag_xyx_recycler_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final XYXModel model = list.get(position);
        // Only the empty string selects the bundled default avatar; a null URL fails this equals
        // check and goes to the network load like any other value.
        if (!"".equals(model.showUserHeadImg)) {
            Glide.with(context).load(model.showUserHeadImg).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_loading).transform(new CornersTransform(context, 5)).dontAnimate().into(holder.imageIcon);
        } else {
            Glide.with(context).load(R.mipmap.ic_header_default).transform(new CornersTransform(context, 5)).dontAnimate().into(holder.imageIcon);
        }
        holder.txtName.setText(model.userName);
        holder.txtAutograph.setText(model.content);
        // A recycled holder may have been expanded for another post: back to the collapsed state.
        holder.txtAllText.setText("全文");
        holder.txtAllText.setVisibility(View.GONE);
        // Clears the minimum height that expanding pins through setHeight, so a recycled card does
        // not keep an earlier post's expanded height as its floor.
        holder.txtAutograph.setMinHeight(0);
        holder.txtAutograph.setMaxLines(4);
        holder.txtAutograph.setEllipsize(TextUtils.TruncateAt.END);
        // Line count and ellipsis are only known once the text has been laid out, so the check
        // runs in a global-layout callback rather than here during binding.
        ViewTreeObserver vto = holder.txtAutograph.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the check run once per bind; global layout fires on
                // every layout pass, and without this a recycled holder would gather one more
                // listener on each bind.
                holder.txtAutograph.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Layout l = holder.txtAutograph.getLayout();
                int lines = 0;
                if (l != null) {
                    lines = l.getLineCount();
                    // With maxLines 4 the layout holds at most four lines, and the toggle appears
                    // only when the last line was ellipsized. For example, text needing six lines
                    // lays out as four with an ellipsis on the fourth, so the toggle shows; text
                    // of exactly four lines has no ellipsis, and the toggle stays hidden from the
                    // reset above.
                    if (lines > 3) {
                        if (l.getEllipsisCount(lines - 1) > 0) {
                            holder.txtAllText.setVisibility(View.VISIBLE);
                            holder.txtAllText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The label text doubles as the state. The expand label means
                                    // the text is collapsed, so this click expands it and swaps in
                                    // the collapse label; otherwise it restores the four-line
                                    // clamp and the ellipsis.
                                    if ("全文".equals(holder.txtAllText.getText().toString())) {
                                        holder.txtAllText.setText("收起");
                                        // Pins the view height to the laid-out text height,
                                        // computed by getTextViewHeight, before lifting the line
                                        // limit and the ellipsis.
                                        holder.txtAutograph.setHeight(getTextViewHeight(holder.txtAutograph));
                                        holder.txtAutograph.setMaxLines(Integer.MAX_VALUE);
                                        holder.txtAutograph.setEllipsize(null);
                                    } else {
                                        holder.txtAllText.setText("全文");
                                        holder.txtAutograph.setEllipsize(TextUtils.TruncateAt.END);
                                        holder.txtAutograph.setMaxLines(4);
                                    }
                                }
                            });
                        }
                    } else {
                        // Fewer than four lines means nothing was cut, so no toggle is offered.
                        holder.txtAllText.setVisibility(View.GONE);
                    }
                } else {
                    // Without a layout the cut cannot be judged, so the toggle stays hidden.
                    holder.txtAllText.setVisibility(View.GONE);
                }

            }
        });
        // The counts are the sizes of the liked and comment lists, so both lists must be non-null
        // for every post.
        holder.txtZanNum.setText("" + model.likedList.size());
        holder.txtCommentNum.setText("" + model.commentList.size());

        // showTime is parsed as a whole number of seconds and multiplied by 1000 for milliseconds;
        // for example, "1500000000" becomes 1500000000000. That value is formatted with the
        // pattern and then passed to friendlyTime.
        holder.txtTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(Long.parseLong(model.showTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));
        // The delete icon shows only when the post's userId matches the logged-in user held in
        // JYYApplication.myself.
        if (model.userId == JYYApplication.myself.id) {
            holder.txtDelete.setVisibility(View.VISIBLE);
        } else {
            holder.txtDelete.setVisibility(View.GONE);
        }
        // Pictures arrive as comma-separated URL lists. The small list drives the count, and the
        // big list is read at the same index: "s1,s2" with "b1,b2" gives two PicModels, (s1, b1)
        // and (s2, b2). A value without a comma becomes one PicModel holding both strings
        // unchanged.
        if (!"".equals(model.showSmallPic)) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            List<PicModel> models = new ArrayList<PicModel>();
            if (model.showSmallPic.contains(",")) {
                String bigImageArr[] = model.showBigPic.split(",");
                String smallImageArr[] = model.showSmallPic.split(",");
                for (int i = 0; i < smallImageArr.length; i++) {
                    PicModel picModel = new PicModel();
                    picModel.smallImageUrl = smallImageArr[i];
                    picModel.bigImageUrl = bigImageArr[i];
                    models.add(picModel);
                }
            } else {
                PicModel picModel = new PicModel();
                picModel.bigImageUrl = model.showBigPic;
                picModel.smallImageUrl = model.showSmallPic;
                models.add(picModel);
            }

            // A new nested adapter and GridLayoutManager are made on every bind, so a recycled
            // card never keeps the previous post's thumbnails; the grid lays them three per row.
            XyxRecyclerItemAdapter adapter = new XyxRecyclerItemAdapter(context, models);
            holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            holder.recyclerView.setAdapter(adapter);
        } else {
            // A post with no small pictures hides the grid entirely.
            holder.recyclerView.setVisibility(View.GONE);
        }

        if (model.isZan) {
            holder.imageZan.setImageResource(R.mipmap.pink_heart_solid);
        } else {
            holder.imageZan.setImageResource(R.mipmap.pink_heart_empty);
        }
        // A sex value of 0 shows the male icon; any other value shows the female icon.
        if (model.sex == 0) {
            holder.imageSex.setImageResource(R.mipmap.male);
        } else {
            holder.imageSex.setImageResource(R.mipmap.female);
        }

        // The address row shows only for a non-null, non-empty address.
        if (model.address != null && !"".equals(model.address)) {
            holder.linearAddress.setVisibility(View.VISIBLE);
            holder.txtAddress.setText(model.address);
        } else {
            holder.linearAddress.setVisibility(View.GONE);
        }

        // Only an empty partyId hides the party block. Any other value, null included, shows it,
        // and then showPartyTime must parse as seconds the same way showTime does.
        if ("".equals(model.partyId)) {
            holder.relativeParty.setVisibility(View.GONE);

        } else {
            holder.relativeParty.setVisibility(View.VISIBLE);
            holder.txtPartyTopic.setText("【活动：" + model.showPartyTitle + "】");
            holder.txtPartyTime.setText(TimeUtils.friendlyTime(TimeUtils.getTime(Long.parseLong(model.showPartyTime) * 1000, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))));
            if (!"".equals(model.showPartyHeadImg)) {
                Glide.with(context).load(model.showPartyHeadImg).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_loading).centerCrop().transform(new CornersTransform(context, 5)).into(holder.imagePartyHeader);
            } else {
                Glide.with(context).load(R.mipmap.ic_header_default).centerCrop().transform(new CornersTransform(context, 5)).into(holder.imagePartyHeader);
            }
        }
        // These handlers read the listener fields at click time, so setOnBtnClickListener and
        // setOnItemClickListener must be called before the user can tap. Each handler passes the
        // position captured at this bind.
        holder.imageZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnClickListener.btnClick(view, position);
            }
        });

        holder.imageComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnClickListener.btnClick(view, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view, position);
            }
        });

        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnClickListener.btnClick(view, position);
            }
        });

        holder.imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnClickListener.btnClick(view, position);
            }
        });
        holder.relativeParty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBtnClickListener.btnClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return list != null ? list.size() : 0;
    }

    /**
     * Looks up every child view once, when the card is created, so binding does no view searches.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_frag_xyx_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_frag_xyx_txt_name);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.item_frag_xyx_recycler);
            txtTime = (TextView) itemView.findViewById(R.id.item_frag_xyx_txt_time);
            txtAutograph = (TextView) itemView.findViewById(R.id.item_frag_xyx_txt_autograph);
            imageZan = (ImageView) itemView.findViewById(R.id.item_frag_xyx_image_zan);
            imageComment = (ImageView) itemView.findViewById(R.id.item_frag_xyx_image_comment);
            txtPartyTopic = (TextView) itemView.findViewById(R.id.item_frag_xyx_txt_partyname);
            txtZanNum = (TextView) itemView.findViewById(R.id.item_frag_xyx_txt_zan);
            txtCommentNum = (TextView) itemView.findViewById(R.id.item_frag_xyx_txt_comment);
            relativeParty = (RelativeLayout) itemView.findViewById(R.id.item_frag_xyx_relative_party);
            txtDelete = (ImageView) itemView.findViewById(R.id.item_frag_xyx_txt_delete);
            txtPartyTime = (TextView) itemView.findViewById(R.id.item_frag_xyx_txt_partytime);
            imagePartyHeader = (ImageView) itemView.findViewById(R.id.item_frag_xyx_image_party);
            txtAddress = (TextView) itemView.findViewById(R.id.item_frag_xyx_txt_address);
            linearAddress = (LinearLayout) itemView.findViewById(R.id.item_frag_xyx_linear_address);
            txtAllText = (TextView) itemView.findViewById(R.id.item_frag_xyx_txt_alltext);
            imageSex = (ImageView) itemView.findViewById(R.id.item_frag_xyx_image_sex);
        }

        private ImageView imageIcon;
        private TextView txtName;
        private RecyclerView recyclerView;
        private TextView txtTime;
        private TextView txtAutograph;
        private ImageView imageZan;
        private ImageView imageComment;
        private TextView txtPartyTopic;
        private TextView txtZanNum;
        private TextView txtCommentNum;
        private RelativeLayout relativeParty;
        private ImageView txtDelete;
        private TextView txtPartyTime;
        private ImageView imagePartyHeader;
        private TextView txtAddress;
        private LinearLayout linearAddress;
        private TextView txtAllText;
        private ImageView imageSex;

    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }


    /**
     * 获取TextView的高度
     */
    private int getTextViewHeight(TextView pTextView) {
        // getLineTop at index lineCount gives the bottom of the last line, which is the full text
        // height; adding the compound top and bottom padding gives the view height. For example,
        // four 40px lines with 8px padding on each side give 160 + 16 = 176. The layout must
        // already exist, as it does when this is called from a click after layout.
        Layout layout = pTextView.getLayout();
        int desired = layout.getLineTop(pTextView.getLineCount());
        int padding = pTextView.getCompoundPaddingTop() + pTextView.getCompoundPaddingBottom();
        return desired + padding;
    }
}
