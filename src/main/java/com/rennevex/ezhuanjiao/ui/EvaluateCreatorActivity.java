/*
 * Lets a party member rate the party's creator with one to five stars and an optional text
 * comment. initData reads the party and creator details from the "model" extra and shows them.
 * Taps on a star set starCount and redraw the stars through showStarCount. commit sends the rating
 * only once a star has been chosen, and on success posts the same model back over EventBus and
 * closes the screen.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.db.CommentPeopleTable;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_evaluate_creator)
public class EvaluateCreatorActivity extends BaseActivity {

    @ViewInject(R.id.act_evaluatecreator_image_icon)
    private ImageView imageIcon;

    @ViewInject(R.id.act_evaluatecreator_txt_partyname)
    private TextView txtPartyName;
    @ViewInject(R.id.act_evaluatecreator_people_edit_content)
    private EditText editContent;

    @ViewInject(R.id.act_evaluatecreator_people_image_star1)
    private ImageView imageStar1;
    @ViewInject(R.id.act_evaluatecreator_people_image_star2)
    private ImageView imageStar2;
    @ViewInject(R.id.act_evaluatecreator_people_image_star3)
    private ImageView imageStar3;
    @ViewInject(R.id.act_evaluatecreator_people_image_star4)
    private ImageView imageStar4;
    @ViewInject(R.id.act_evaluatecreator_people_image_star5)
    private ImageView imageStar5;

    /**
     * Stays 0 until a star is tapped. commit refuses to send while it is 0.
     */
    private int starCount;
    /**
     * Given in the intent and needed by commit, which reads the party and creator ids from it.
     */
    private CommentPeopleTable table;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("评价");
        initData();
    }

    private void initData() {
        table = (CommentPeopleTable) getIntent().getSerializableExtra("model");
        if (table != null) {
            // The avatar is loaded only when the URL is not the empty string, so an empty URL
            // leaves the layout's default image.
            if (!"".equals(table.createrhdimgurl)) {
                x.image().bind(imageIcon, table.createrhdimgurl,
                        new ImageOptions.Builder()
                                .setFailureDrawableId(R.mipmap.ic_load_error)
                                .setLoadingDrawableId(R.mipmap.pic_loading)
                                .setUseMemCache(true)
                                .setIgnoreGif(false)
                                .setCircular(false)//设置圆形
                                .setSquare(true)
                                .build());
            }
            txtPartyName.setText(table.partyname + "(组局者:" + table.creaternickname + ")");
        }
    }

    /**
     * 显示星级别
     *
     * @param count
     */
    private void showStarCount(int count) {
        switch (count) {
            case 1:
                imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar2.setImageResource(R.mipmap.ic_comment_star);
                imageStar3.setImageResource(R.mipmap.ic_comment_star);
                imageStar4.setImageResource(R.mipmap.ic_comment_star);
                imageStar5.setImageResource(R.mipmap.ic_comment_star);
                break;
            case 2:
                imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar3.setImageResource(R.mipmap.ic_comment_star);
                imageStar4.setImageResource(R.mipmap.ic_comment_star);
                imageStar5.setImageResource(R.mipmap.ic_comment_star);
                break;
            case 3:
                imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar4.setImageResource(R.mipmap.ic_comment_star);
                imageStar5.setImageResource(R.mipmap.ic_comment_star);
                break;
            case 4:
                imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar4.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar5.setImageResource(R.mipmap.ic_comment_star);
                break;
            case 5:
                imageStar1.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar2.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar3.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar4.setImageResource(R.mipmap.ic_comment_star_selected);
                imageStar5.setImageResource(R.mipmap.ic_comment_star_selected);
                break;
        }
    }

    private void commit() {
        if (starCount == 0) {
            ToastUtils.showShortToast(EvaluateCreatorActivity.this, "请选择评星数");
        } else {
            // The comment may be empty; only a star count is required.
            String content = editContent.getText().toString();
            Map<String, String> map = new HashMap<>();
            map.put("partyId", table.partyid + "");
            // userId is the creator being rated and partnerId is the current user giving the
            // rating.
            map.put("userId", table.createrid + "");
            map.put("partnerId", JYYApplication.myself.id + "");
            map.put("count", starCount + "");
            map.put("comment", content);
            HttpUtils.Get("https://www.partyhost.example:443/jyyServer/userController/giveStarComment", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "dbgtag----comment star ------> " + result);
                    // On a non-zero code nothing is shown and the screen stays open; the same
                    // happens on a network error, which is only logged.
                    if ("0".equals(JsonUtils.fromJson(result, NullMsgResponse.class).code)) {
                        ToastUtils.showShortToast(EvaluateCreatorActivity.this, "评论成功");
                        // 42: star comment committed event
                        EventBus.getDefault().post(new StringEvent(table, EventBusMsgType.EVALUATE_CREATOR_BACK));
                        close();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "dbgtag----comment star ------> " + ex.getMessage());
                }
            });
        }
    }

    @Event({R.id.act_evaluatecreator_people_image_star1, R.id.act_evaluatecreator_people_image_star2, R.id.act_evaluatecreator_people_image_star3,
            R.id.act_evaluatecreator_people_image_star4, R.id.act_evaluatecreator_people_image_star5, R.id.act_evaluatecreator_people_btn_commit})
    private void click(View view) {
        if (view != null) {
            // The five star ids each set starCount to their own position, and the commit button
            // calls commit.
            switch (view.getId()) {
                case R.id.act_evaluatecreator_people_image_star1:
                    starCount = 1;
                    showStarCount(starCount);
                    break;
                case R.id.act_evaluatecreator_people_image_star2:
                    starCount = 2;
                    showStarCount(starCount);
                    break;
                case R.id.act_evaluatecreator_people_image_star3:
                    starCount = 3;
                    showStarCount(starCount);
                    break;
                case R.id.act_evaluatecreator_people_image_star4:
                    starCount = 4;
                    showStarCount(starCount);
                    break;
                case R.id.act_evaluatecreator_people_image_star5:
                    starCount = 5;
                    showStarCount(starCount);
                    break;
                case R.id.act_evaluatecreator_people_btn_commit:
                    commit();
                    break;
            }
        }
    }
}
