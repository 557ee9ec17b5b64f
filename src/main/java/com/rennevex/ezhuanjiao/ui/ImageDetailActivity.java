/*
 * Shows one local image file full screen in a zoomable view and closes with a zoom-out animation
 * when tapped.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.utils.BitmapUtils;
import com.rennevex.ezhuanjiao.views.TouchImageView;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 图片放大页面
 */
@ContentView(R.layout.activity_image_detail)
public class ImageDetailActivity extends BaseActivity {

    @ViewInject(R.id.act_imagedetail_image)
    private TouchImageView imageView;

    @Override
    protected void initView(Bundle savedInstanceState) {

        // The "url" extra is read as a file path and decoded with 1000 and 1000 as size bounds; if
        // it is null or empty, the view stays blank.
        String url = getIntent().getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            imageView.setImageBitmap(BitmapUtils.getBitmapFromFile(new File(url), 1000, 1000));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageDetailActivity.this.finish();
                // 0 means no enter animation for the next screen, and zoom_out animates this one
                // leaving.
                ImageDetailActivity.this.overridePendingTransition(0, R.anim.zoom_out);
            }
        });

    }
}
