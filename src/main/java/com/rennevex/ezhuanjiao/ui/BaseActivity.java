/*
 * Common base for screens. onCreate runs xUtils view injection, which applies the content layout
 * and fills the annotated fields, and only then calls initView, so subclasses can use injected
 * views there. The title bar helpers work on views found by initTitleBar. Each setter checks its
 * view for null, so calling it before initTitleBar, or on a layout without the bar, does nothing.
 * Clicks on the bar go through onClick to titleLeftClick or titleRightClick, which subclasses
 * override.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;

import org.xutils.x;

/**
 * 界面基类：xUtils 注入 @ContentView/@ViewInject/@Event 后调用 initView；
 * 标题栏（布局 include act_base_title）的设置与点击
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private View linearLeft;
    private ImageView imageLeft;
    private TextView txtLeft;
    private TextView txtTitle;
    private TextView txtRight;
    private ImageView imageRight;
    //为true时左侧按钮不返回，由子类的titleLeftClick处理
    private boolean isCustomLeftClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, since it sets the layout and assigns the annotated
        // view fields that initView relies on.
        x.view().inject(this);
        initView(savedInstanceState);
    }

    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 初始化标题栏，布局里没有标题栏时各项设置不起作用
     */
    protected void initTitleBar() {
        linearLeft = findViewById(R.id.act_base_linear_left);
        imageLeft = (ImageView) findViewById(R.id.act_base_image_left);
        txtLeft = (TextView) findViewById(R.id.act_base_txt_left);
        txtTitle = (TextView) findViewById(R.id.act_base_txt_title);
        txtRight = (TextView) findViewById(R.id.act_base_txt_right);
        imageRight = (ImageView) findViewById(R.id.act_base_image_right);
        // Listeners are attached only to the views present in the layout; the left image and both
        // texts get none of their own.
        if (linearLeft != null) {
            linearLeft.setOnClickListener(this);
        }
        if (txtRight != null) {
            txtRight.setOnClickListener(this);
        }
        if (imageRight != null) {
            imageRight.setOnClickListener(this);
        }
    }

    protected void setTitleText(String title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    protected void setLeftTitleText(String text) {
        if (txtLeft != null) {
            txtLeft.setText(text);
            txtLeft.setVisibility(View.VISIBLE);
        }
    }

    protected void setLeftImageShow(boolean isShow) {
        if (imageLeft != null) {
            imageLeft.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    protected void setRightTitltText(String text) {
        if (txtRight != null) {
            txtRight.setText(text);
            txtRight.setVisibility(View.VISIBLE);
        }
    }

    protected void setRightTitltImage(int resId) {
        if (imageRight != null) {
            imageRight.setImageResource(resId);
            imageRight.setVisibility(View.VISIBLE);
        }
    }

    protected String getRightTitleText() {
        // Returns an empty string rather than null when the layout has no right text view.
        return txtRight == null ? "" : txtRight.getText().toString();
    }

    /**
     * @param isCustom true：点击左侧不返回，只调用titleLeftClick
     */
    protected void setCustomLeftTitleClick(boolean isCustom) {
        isCustomLeftClick = isCustom;
    }

    /**
     * 标题栏左侧点击，默认返回
     */
    protected void titleLeftClick() {
        // When custom handling is on, nothing happens here, so a subclass has to override this
        // method to react to the left button.
        if (!isCustomLeftClick) {
            close();
        }
    }

    /**
     * 标题栏右侧（文字或图片）点击
     */
    protected void titleRightClick() {
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Any other view using this listener falls through without action.
        switch (v.getId()) {
            case R.id.act_base_linear_left:
                titleLeftClick();
                break;
            case R.id.act_base_txt_right:
            case R.id.act_base_image_right:
                titleRightClick();
                break;
        }
    }

    /**
     * 打开界面
     */
    public void open(Intent intent) {
        startActivity(intent);
        // Called right after startActivity so the slide animations apply to this transition.
        overridePendingTransition(R.anim.from_left_out, R.anim.from_left_in);
    }

    /**
     * 关闭当前界面
     */
    public void close() {
        finish();
    }
}
