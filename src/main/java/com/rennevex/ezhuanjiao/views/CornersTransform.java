/*
 * Glide transformation that center-crops the source to the requested output size and draws it as a
 * rounded rectangle. The radius is given in dp and converted to pixels once in the constructor,
 * and the pixel value is part of the cache key. Intermediate bitmaps go back to Glide's pool when
 * they are not the caller's source, and the result comes from the pool when one fits.
 */
package com.rennevex.ezhuanjiao.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 变换：居中裁剪后画成圆角矩形，圆角半径以 dp 计（默认 5dp）
 */
public class CornersTransform extends BitmapTransformation {
    /**
     * Corner radius in pixels.
     */
    private float radius;

    public CornersTransform(Context context) {
        this(context, 5);
    }

    public CornersTransform(Context context, int radius) {
        super(context);
        // Converts dp to pixels, e.g. 5 dp at density 3.0 gives 15 px.
        this.radius = radius * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // transform() 取代了调用方的 centerCrop()，所以这里自己裁剪
        Bitmap toReuse = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        // centerCrop may draw into the pooled bitmap, or hand back toTransform when it already has
        // the requested size.
        Bitmap source = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
        // When centerCrop did not use the pooled bitmap, it is returned to the pool, or recycled
        // if the pool refuses it.
        if (toReuse != null && toReuse != source && !pool.put(toReuse)) {
            toReuse.recycle();
        }
        // A second bitmap, the size of the cropped image, receives the rounded drawing.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // The cropped intermediate is given back to the pool unless it is the caller's source.
        if (source != toTransform && !pool.put(source)) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // The pixel radius in the key keeps different radii in separate cache entries.
        return getClass().getName() + radius;
    }
}
