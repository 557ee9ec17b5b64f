/*
 * Draws the same photo-grid rows as the Glide-based grid adapter but loads each thumbnail through
 * xUtils' image loader. The loader options are built once in the constructor and reused for every
 * bind. On each bind, the check-mark icon follows isChecked and its visibility follows isEdit. The
 * picture is bound from smallPic.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.PhotoWallModel;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PhotoWallAdapter1 extends RecyclerView.Adapter<PhotoWallAdapter1.MyViewHolder> {
    private List<PhotoWallModel> list;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private OnBtnClickListener onBtnClickListener;
    /**
     * Built once and shared by every bind, so the loader settings are never rebuilt per row.
     */
    private ImageOptions options;

    public PhotoWallAdapter1(Context context, List<PhotoWallModel> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);

        // Crops to fill, asks for square output, caches in memory, does not ignore GIFs and does
        // not clip to a circle. pic_loading shows while loading, and meinv shows if the load
        // fails.
        options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.pic_loading)
                .setFailureDrawableId(R.mipmap.meinv)
                .setUseMemCache(true)
                .setIgnoreGif(false)
                .setCircular(false)
                .setSquare(true)
                .build();
    }

    @Override
    public PhotoWallAdapter1.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the photo-wall row layout, so MyViewHolder looks up the same view ids as the
        // other photo-wall adapter.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.act_photowall_recycler_item, viewGroup, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final PhotoWallAdapter1.MyViewHolder myViewHolder, final int position) {
        PhotoWallModel model = list.get(position);
        // Both branches reset the icon, so recycled holders never show another row's selection.
        if (model.isChecked) {
            myViewHolder.imageChecked.setImageResource(R.mipmap.mis_btn_selected);
        } else {
            myViewHolder.imageChecked.setImageResource(R.mipmap.mis_btn_unselected);
        }

        // The check mark appears only in edit mode; otherwise it takes no space.
        if (model.isEdit) {
            myViewHolder.imageChecked.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.imageChecked.setVisibility(View.GONE);
        }

        if (!"".equals(list.get(position).smallPic)) {
            // x.image().bind loads smallPic into the cell with the shared options; an empty
            // smallPic skips the load entirely.
            x.image().bind(myViewHolder.imageIcon, model.smallPic, options);
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private ImageView imageChecked;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageIcon = (ImageView) itemView.findViewById(R.id.item_act_photowall_image_icon);
            imageChecked = (ImageView) itemView.findViewById(R.id.item_act_photowall_image_check);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }
}
