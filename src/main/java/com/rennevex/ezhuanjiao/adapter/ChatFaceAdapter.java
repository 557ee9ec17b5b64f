/*
 * Each list entry is a file name under the assets folder face/png. Binding decodes that asset into
 * the image and writes the full asset path into a hidden text view, so a click handler can read
 * the path back from the clicked row. Clicks forward the bound position to the listener, and a
 * null list counts as empty.
 */
package com.rennevex.ezhuanjiao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 表情网格：图片取自assets/face/png。行布局为LinearLayout，第二个子View是隐藏的TextView，
 * 存放表情的assets路径(face/png/f_static_000.png)，ChatActivity点击时从中取出
 */
public class ChatFaceAdapter extends RecyclerView.Adapter<ChatFaceAdapter.MyViewHolder> {

    /**
     * Holds file names only; the folder prefix is added at bind.
     */
    private List<String> list;
    private Context context;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;

    public ChatFaceAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_chat_face, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // For example, "f_static_000.png" becomes "face/png/f_static_000.png", the form that
        // ChatRecordAdapter's face pattern matches between #[ and ]#.
        String png = "face/png/" + list.get(position);
        // Set before decoding, so the path is present even if the asset fails to open.
        holder.txtPath.setText(png);
        // Decoded on each bind; a missing asset prints the stack trace and leaves the image view
        // as it was.
        try {
            InputStream is = context.getAssets().open(png);
            holder.imageFace.setImageBitmap(BitmapFactory.decodeStream(is));
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageFace;
        private TextView txtPath;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageFace = (ImageView) itemView.findViewById(R.id.item_chat_face_image);
            // The path view's id must exist in item_chat_face along with the image.
            txtPath = (TextView) itemView.findViewById(R.id.item_chat_face_txt_path);
        }
    }
}
