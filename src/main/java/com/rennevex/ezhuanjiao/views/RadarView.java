/*
 * Draws a radar screen: four fixed rings, a sweep gradient turned by an endlessly repeating
 * animator on currentRotation, and child views scattered at random, mostly non-overlapping spots.
 * onMeasure caches the size that both dispatchDraw and onLayout read, and each child is placed
 * once and then remembered in two parallel lists. Clicks on placed children go to an
 * OnItemClickListener, which must be set before layout because the click hook is attached during
 * placement. A Handler loop forces redraws until detach, and startScan and stopScan turn the sweep
 * on and off.
 */
package com.rennevex.ezhuanjiao.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.utils.DisplayUtil;
import com.rennevex.ezhuanjiao.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

public class RadarView extends FrameLayout implements View.OnClickListener{
    private Paint mPaintLine;
    private Paint mPaintSolid ;
    private Handler mHandler = new Handler();
    /**
     * Parallel to mChildViewLocation, so index i in both lists is the same child; both only grow,
     * so a child already listed keeps its spot on later layouts.
     */
    private ArrayList<View> mChildViews;
    private ArrayList<Rect> mChildViewLocation;
    private Matrix matrix;
    private int degrees;
    private int baseDp = 56;
    private int viewWidth;
    private int viewHeight;
    private Context context;
    private int mScanColor;
    /**
     * Angle in degrees, 0 to 360, applied to the sweep in dispatchDraw; the animator writes it
     * through setCurrentRotation.
     */
    private int currentRotation;
    private Paint mScanBarPaint;
    private ObjectAnimator mScanAnimator;
    private boolean isScan;
    public RadarView(Context context) {
        this(context,null);
        this.context=context;
    }
    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        this.context=context;
    }

    /**
     * Posts mRunnable right away; onAttachedToWindow removes and reposts it, so only one chain of
     * posts runs.
     */
    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        setBackgroundResource(R.drawable.radar_bg);
        initPaint();
        mHandler.postDelayed(mRunnable, 300);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // Cached here for dispatchDraw and onLayout; both run after a measure pass, so the values
        // are set before use.
        viewHeight = getMeasuredHeight();
    }

    private void initPaint() {
        mChildViews = new ArrayList<>();
        mChildViewLocation = new ArrayList<>();
        mPaintLine = new Paint();
        mPaintLine.setColor(Color.parseColor("#CCA1A1A1"));
        mPaintLine.setStrokeWidth(1);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);

        mPaintSolid = new Paint();
        mPaintSolid.setAntiAlias(true);
        mPaintSolid.setStyle(Paint.Style.FILL);
        matrix = new Matrix();

        mScanBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScanBarPaint.setStyle(Paint.Style.FILL);
        // The gradient is centred at (0, 0) and only lines up because dispatchDraw translates the
        // canvas to the view centre before drawing with this paint.
        Shader shader = new SweepGradient(0, 0, mScanColor, Color.parseColor("#33FFFFFF"));
        mScanBarPaint.setShader(shader);
        // The animator finds setCurrentRotation by the property name, so renaming that setter or
        // getter stops the sweep from moving.
        mScanAnimator = ObjectAnimator.ofInt(this, "currentRotation", 0, 360);
        mScanAnimator.setDuration(4000);
        mScanAnimator.setInterpolator(new LinearInterpolator());
        mScanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mScanAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Ring radii are fractions of the width; for a width of 1100 the integer maths gives 157,
        // 323, 526 and 800.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 7, mPaintLine);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth * 5 / 17, mPaintLine);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth * 11 / 23, mPaintLine);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth * 8/11, mPaintLine);
        // The canvas is moved and rotated only for the sweep, then restored before
        // super.dispatchDraw, so the children are drawn upright in their laid-out places.
        canvas.translate(viewWidth / 2, viewHeight / 2);
        canvas.rotate(currentRotation);
        canvas.drawCircle(0, 0, viewWidth * 8/11 , mScanBarPaint);
        canvas.rotate(-currentRotation);
        canvas.translate(-viewWidth / 2, -viewHeight / 2);
        super.dispatchDraw(canvas);
    }

    // Places each new child at a random spot away from the centre, retrying until it overlaps no placed child
    // or 200 tries have failed.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Seeded from the clock on every layout pass, so positions differ between runs.
        Random random = new Random(System.currentTimeMillis());
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (!mChildViews.contains(view) ) {
                int curL;
                int curT;
                // This loop exits once the chosen rect passes Utils.hasViewAt, or after 200 tries,
                // when the child is placed on the last rect drawn even if it overlaps.
                for (int tries = 0; ; tries++) {
                    // nextInt needs a positive bound, so the view must be wider than
                    // dip2px(context, 60) and taller than dip2px(context, 120) or this throws
                    // IllegalArgumentException.
                    curL = random.nextInt(viewWidth - DisplayUtil.dip2px(context,baseDp + 4));
                    // With baseDp 56, left edges from centre minus dip2px(88) to centre plus
                    // dip2px(28) are rejected and redrawn in the left strip below dip2px(60).
                    while (curL < viewWidth / 2 + DisplayUtil.dip2px(context,baseDp / 2) && curL > viewWidth / 2 - DisplayUtil.dip2px(context,baseDp / 2 + baseDp + 4)) {
                        curL = random.nextInt(DisplayUtil.dip2px(context,baseDp + 4));
                    }
                    curT = random.nextInt(viewHeight - DisplayUtil.dip2px(context,baseDp * 2 + 8));
                    // Top edges from centre minus dip2px(60) to centre plus dip2px(28) are redrawn
                    // in the band below dip2px(120).
                    while (curT < viewHeight / 2 + DisplayUtil.dip2px(context,baseDp / 2) && curT > viewHeight / 2 - DisplayUtil.dip2px(context,baseDp / 2 + baseDp / 2 + 4)) {
                        curT = random.nextInt(DisplayUtil.dip2px(context,baseDp * 2 + 8));
                    }
                    // Keeps children out of the top-left corner, left below dip2px(66) and top
                    // below dip2px(46), by redrawing only the top.
                    while (curL < DisplayUtil.dip2px(context,baseDp + 10) && curT < DisplayUtil.dip2px(context,baseDp - 10)) {
                        curT = random.nextInt(viewHeight - DisplayUtil.dip2px(context,baseDp * 2 + 8));
                    }
                    int curR = curL + view.getMeasuredWidth();
                    int curB = curT + view.getMeasuredHeight();
                    Rect rect = new Rect(curL, curT, curR, curB);
                    // The click hook is attached only if a listener already exists when this child
                    // is placed.
                    if (mOnItemClickListener != null) {
                        view.setOnClickListener(this);
                    }
                    if (!Utils.hasViewAt(rect, mChildViewLocation) || tries >= 200) {
                        view.layout(rect.left, rect.top, rect.right, rect.bottom);
                        mChildViewLocation.add(rect);
                        mChildViews.add(view);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reposts itself every 1 ms from the constructor onward, forcing a redraw each time, until the
     * view is detached; attaching it again starts it again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The angle grows by one on each tick, so postRotate compounds: after three ticks the
            // matrix has turned 1 + 2 + 3 = 6 degrees.
            degrees++;
            matrix.postRotate(degrees, viewWidth / 2, viewHeight / 2);
            invalidate();
            mHandler.postDelayed(mRunnable, 1);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps repeated attaches from stacking several loops.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 300);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mRunnable);
        super.onDetachedFromWindow();
    }

    private OnItemClickListener mOnItemClickListener;

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener!=null){
            for (int i =0;i<mChildViews.size();i++){
                if (view.equals(mChildViews.get(i))){
                    // Assumes each child is a LinearLayout whose second child is a TextView; any
                    // other layout throws ClassCastException here.
                    LinearLayout layout= (LinearLayout) view;
                    TextView textView= (TextView) layout.getChildAt(1);
                    // The TextView's view id, not a list index, is what reaches onItemClick as
                    // pos.
                    int userId = textView.getId();
                    mOnItemClickListener.onItemClick(view,userId);
                    break;
                }
            }
        }
    }
    public interface OnItemClickListener{
        void onItemClick(View view, int pos);
    }


    public int getCurrentRotation() {
        return currentRotation;
    }

    public void setCurrentRotation(int currentRotation) {
        this.currentRotation = currentRotation;
        // Called on every animator frame, so each angle change triggers a redraw.
        invalidate();
    }


    public boolean isScan() {
        return isScan;
    }

    public void startScan(){
        // The isScan guard makes repeated calls do nothing, so a running sweep is never restarted
        // from 0.
        if (!isScan && mScanAnimator!=null){
            mScanAnimator.start();
            isScan=true;
        }

    }
    public void stopScan(){
        if (isScan && mScanAnimator!=null){
            // end() jumps to the final value, 360, which looks the same as 0, so the sweep stops
            // at its start angle.
            mScanAnimator.end();
            isScan=false;
        }
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }
}
