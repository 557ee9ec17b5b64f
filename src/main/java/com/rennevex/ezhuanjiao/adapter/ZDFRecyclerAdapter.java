/*
 * Builds a grid from two parallel lists: names for the labels and images for drawable resource
 * ids. Taps go, with the cell position, to the OnItemClickListener given to
 * setOnItemClickListener, which must be set before any cell is tapped.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;

import java.util.List;

/**
 * 找地方的分类网格：names为分类名，images为对应图标的资源id
 */
public class ZDFRecyclerAdapter extends RecyclerView.Adapter<ZDFRecyclerAdapter.MyViewHolder> {

    private List<String> names;
    private List<Integer> images;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public ZDFRecyclerAdapter(Context context, List<String> names, List<Integer> images) {
        this.names = names;
        this.images = images;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_zdf_type, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // images is read at the same position as names, so it needs at least as many entries. The
        // Integer unboxes to the resource id passed to setImageResource.
        holder.imageIcon.setImageResource(images.get(position));
        holder.txtName.setText(names.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows names alone; a null names list gives zero cells even if images holds
        // entries.
        return names != null ? names.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Looks up the icon and the label once per inflated row, so later binds reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtName;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.item_zdf_type_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_zdf_type_txt_name);
        }
    }
}
