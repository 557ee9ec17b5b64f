/*
 * Detail screen for one featured event, passed in as a serialized JPModel. It shows the cover,
 * title, start and end time, place, state, description and a row of participant avatars.
 * showPeople rebuilds that row from jpModel.partyPeople and works out whether the current user has
 * already joined, which sets the join button. Pressing the button posts a join request. On success
 * the user is appended to partyPeople locally, the row is rebuilt and an EventBus event carries
 * the event id to other screens. On failure the button is re-enabled.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.JPModel;
import com.rennevex.ezhuanjiao.models.PartyPeople;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CornersTransform;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 精品活动详情：查看活动并报名参加
 */
@ContentView(R.layout.activity_jp_detail)
public class JPDetailActivity extends BaseActivity {

    @ViewInject(R.id.act_jpdetail_image_title)
    private ImageView imageTitle;
    @ViewInject(R.id.act_jpdetail_txt_title)
    private TextView txtTitle;
    @ViewInject(R.id.act_jpdetail_txt_time)
    private TextView txtTime;
    @ViewInject(R.id.act_jpdetail_txt_address)
    private TextView txtAddress;
    @ViewInject(R.id.act_jpdetail_txt_state)
    private TextView txtState;
    @ViewInject(R.id.act_jpdetail_txt_detail)
    private TextView txtDetail;
    @ViewInject(R.id.act_jpdetail_txt_peoplenum)
    private TextView txtPeopleNum;
    @ViewInject(R.id.act_jpdetail_linear_people)
    private LinearLayout linearPeople;
    @ViewInject(R.id.act_jpdetail_btn_join)
    private Button btnJoin;

    private JPModel jpModel;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("精品活动");
        // Every later step reads this model, so the launching screen must supply it under
        // "jpModel".
        jpModel = (JPModel) getIntent().getSerializableExtra("jpModel");
        // A null or empty cover URL skips loading, and the view keeps its layout default.
        if (jpModel.indexurl != null && !"".equals(jpModel.indexurl)) {
            Glide.with(this).load(jpModel.indexurl).placeholder(R.mipmap.pic_loading).error(R.mipmap.pic_loading)
                    .centerCrop().into(imageTitle);
        }
        txtTitle.setText(jpModel.partyName);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuffer buffer = new StringBuffer();
        if (jpModel.partyStartTime != null && !"".equals(jpModel.partyStartTime)) {
            // Times arrive as epoch-second strings and are multiplied by 1000 for milliseconds, so
            // "1500000000" becomes 1500000000000. If only the end time is present, the text starts
            // with " 至 ". If neither is present, only the "时间：" prefix shows.
            buffer.append(TimeUtils.getTime(Long.parseLong(jpModel.partyStartTime) * 1000, format));
        }
        if (jpModel.partEndTime != null && !"".equals(jpModel.partEndTime)) {
            buffer.append(" 至 ").append(TimeUtils.getTime(Long.parseLong(jpModel.partEndTime) * 1000, format));
        }
        txtTime.setText("时间：" + buffer);
        txtAddress.setText("地点：" + jpModel.partyAddress);
        txtState.setText(jpModel.partyState);
        txtDetail.setText(jpModel.detail);
        showPeople();
    }

    /**
     * 参与者头像，与列表一样从第二个参与人开始
     */
    private void showPeople() {
        //报名的回调可能晚于界面关闭，图片按应用加载
        Context context = getApplicationContext();
        // The row is cleared first because showPeople runs again after a successful join; without
        // this, avatars would be duplicated.
        linearPeople.removeAllViews();
        boolean isJoined = false;
        // Avatars are 40dp squares converted to pixels for the screen density, with an 8dp right
        // gap.
        int size = DensityUtil.dip2px(40);
        for (int i = 0; i < jpModel.partyPeople.size(); i++) {
            final PartyPeople people = jpModel.partyPeople.get(i);
            // The membership check runs before the index-0 skip, so the user still counts as
            // joined when they are the first entry, even though that entry gets no avatar.
            if (people.userId == JYYApplication.myself.id) {
                isJoined = true;
            }
            if (i == 0) {
                continue;
            }
            ImageView image = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DensityUtil.dip2px(8);
            linearPeople.addView(image, params);
            if (people.userHeadImgUrl != null && !"".equals(people.userHeadImgUrl)) {
                Glide.with(context).load(people.userHeadImgUrl).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_head_loading)
                        .centerCrop().transform(new CornersTransform(context, 5)).into(image);
            } else {
                Glide.with(context).load(R.mipmap.ic_header_default).centerCrop().transform(new CornersTransform(context, 5)).into(image);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(JPDetailActivity.this, HomePageActivity.class);
                    intent.putExtra("userId", people.userId);
                    open(intent);
                }
            });
        }
        // The count leaves out the first entry and is clamped at zero: a list of 4 shows 3, and an
        // empty list shows 0 rather than -1.
        txtPeopleNum.setText("参与者（" + Math.max(jpModel.partyPeople.size() - 1, 0) + "人）");
        // Once the user is found in the list, the button is disabled and relabelled, so a second
        // join cannot be sent from this screen.
        btnJoin.setEnabled(!isJoined);
        btnJoin.setText(isJoined ? "已参加" : "我要参加");
    }

    /**
     * 报名参加精品活动
     */
    private void joinParty() {
        // The button is disabled before the request to block repeated presses while it is pending.
        // Only the two failure paths below re-enable it.
        btnJoin.setEnabled(false);
        Map<String, String> map = new HashMap<>();
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        map.put("partyId", jpModel.partyId + "");
        HttpUtils.Post("https://server.example:443/jyyServer/partyPeopleController/addPartyPeople", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  join jp   " + result);
                NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                // Code "0" means the join was accepted.
                if ("0".equals(response.code)) {
                    ToastUtils.showShortToast(JPDetailActivity.this, "报名成功");
                    PartyPeople people = new PartyPeople();
                    people.userId = JYYApplication.myself.id;
                    people.userName = JYYApplication.myself.nickname;
                    people.phone = JYYApplication.myself.phone;
                    people.userHeadImgUrl = JYYApplication.myself.headImgUrl;
                    // The user's own entry is appended locally instead of refetching. showPeople
                    // then finds the user's id and leaves the button disabled as "已参加".
                    jpModel.partyPeople.add(people);
                    showPeople();
                    // 48: 通知首页和精品列表把自己加入参与者
                    EventBus.getDefault().post(new StringEvent(jpModel.partyId, EventBusMsgType.JOIN_JP_BACK));
                } else {
                    // On rejection, the server's message is shown and the button is re-enabled so
                    // the user can retry.
                    btnJoin.setEnabled(true);
                    ToastUtils.showShortToast(JPDetailActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  join jp error   " + ex.getMessage());
                btnJoin.setEnabled(true);
                ToastUtils.showShortToast(JPDetailActivity.this, "操作失败， 服务器出现异常！");
            }
        });
    }

    /**
     * xUtils binds this private handler to clicks on the join button.
     */
    @Event(R.id.act_jpdetail_btn_join)
    private void click(View view) {
        joinParty();
    }
}
