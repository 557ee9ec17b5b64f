/*
 * Binds a list of maps to panel cells: each map needs an "image" entry holding a drawable resource
 * id as an Integer, and a "text" String. A click reports the position captured at bind time to the
 * listener, which must be set before any cell is tapped. A null list counts as empty.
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
import java.util.Map;

/**
 * 聊天界面"+"面板：每项是一个图标(image)和文字(text)
 */
public class ChatAddAdapter extends RecyclerView.Adapter<ChatAddAdapter.MyViewHolder> {

    private List<Map<String, Object>> list;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public ChatAddAdapter(Context context, List<Map<String, Object>> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_chat_add, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Map<String, Object> map = list.get(position);
        // The "image" value must be an Integer, since it is cast and unboxed into a resource id.
        holder.imageIcon.setImageResource((Integer) map.get("image"));
        holder.txtName.setText((String) map.get("text"));
        // A new listener is set on each bind, so a recycled cell reports its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells instead of failing.
        return list != null ? list.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;
        private TextView txtName;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in item_chat_add.
            imageIcon = (ImageView) itemView.findViewById(R.id.item_chat_add_image_icon);
            txtName = (TextView) itemView.findViewById(R.id.item_chat_add_txt_name);
        }
    }
}
