/*
 * Shows a party request taken from a PartyPushTable extra and lets the user agree to it or refuse
 * it. initData copies the ids from that record and loads the party details from the server through
 * getPartyInfo. If the record's isAgree already holds a final state, it hides the buttons. A
 * button click picks replyJoinParty or replyInviteParty by childrenTypeId. When the server replies
 * with success or an ended-party message, both methods write the new state into the local row
 * through update and post a StringEvent carrying that same state. The states are 1 for agreed, 2
 * for refused and 3 for ended.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.db.PartyPushTable;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.PartyResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reply_zuju)
public class ReplyZujuActivity extends BaseActivity {

    @ViewInject(R.id.act_replyzuju_txt_topic)
    private TextView txtTopic;
    @ViewInject(R.id.act_replyzuju_txt_time)
    private TextView txtTime;
    @ViewInject(R.id.act_replyzuju_txt_address)
    private TextView txtAddress;
    @ViewInject(R.id.act_replyzuju_txt_type)
    private TextView txtType;

    @ViewInject(R.id.act_replyzuju_btn_refuse)
    private Button btnRefuse;
    @ViewInject(R.id.act_replyzuju_btn_agree)
    private Button btnAgree;


    @ViewInject(R.id.act_replyzuju_txt_result)
    private TextView txtResult;

    /**
     * Filled once in initData from the intent's record and reused by every server request below.
     */
    private String partyId;
    private String applyUserId;

    private String childrenTypeId;
    /**
     * Primary key of the local PartyPushTable row; update uses it to store the reply state.
     */
    private String id;


    /**
     * Both database handles are built as field initializers when the activity object is
     * constructed, and every call to update shares them.
     */
    DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(this);
    DbManager db = x.getDb(daoConfig);


    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        initData();
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            // The record arrives as a Serializable extra under the key "partyPush", and all the
            // fields below are read from it, so the extra must be present.
            PartyPushTable partyPush = (PartyPushTable) data.getSerializableExtra("partyPush");
            partyId = partyPush.partyId;
            applyUserId = partyPush.joinUserId;
            childrenTypeId = partyPush.ChildrenTypeId;
            id = partyPush.id;

            Log.e("", "devlog reply  " + partyId + "  " + applyUserId + "   " + childrenTypeId);
            setTitleText(partyPush.msg);
            // The details request runs asynchronously; the state switch below does not wait for
            // it.
            getPartyInfo();

            // Only 1, 2 and 3 change the view: each hides both buttons and shows the matching
            // result text (agreed, refused, ended). Any other value, such as 0, leaves the buttons
            // in place for a first reply.
            int isAgree = partyPush.isAgree;
            switch (isAgree) {
                case 1:
                    btnAgree.setVisibility(View.GONE);
                    btnRefuse.setVisibility(View.GONE);
                    txtResult.setVisibility(View.VISIBLE);
                    txtResult.setText("已同意");
                    break;
                case 2:
                    btnAgree.setVisibility(View.GONE);
                    btnRefuse.setVisibility(View.GONE);
                    txtResult.setVisibility(View.VISIBLE);
                    txtResult.setText("已拒绝");
                    break;
                case 3:
                    btnAgree.setVisibility(View.GONE);
                    btnRefuse.setVisibility(View.GONE);
                    txtResult.setVisibility(View.VISIBLE);
                    txtResult.setText("已结束");
                    break;
            }
        }
    }

    /**
     * 更新状态
     *
     * @param id 数据库中对应的id
     * @param state 要更新成的状态
     */
    private void update(String id, int state) {

        try {
            // Loads the stored row, sets isAgree and writes back only that column, so the row's
            // other columns keep their stored values. A DbException is printed and otherwise
            // ignored, and callers go on to update the view and post the event either way.
            PartyPushTable partyPush = db.findById(PartyPushTable.class, id);
            partyPush.isAgree = state;
            db.update(partyPush, "isAgree");

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the party by partyId, sending the current location and the session
     * credentials, and fills the four detail views from the reply.
     */
    private void getPartyInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyId);
        map.put("lng", "" + JYYApplication.longitude);
        map.put("lat", "" + JYYApplication.latitude);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/partyController/getPartyById", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "devlog----partyid-------> " + result);
                PartyResponse response = JsonUtils.fromJson(result, PartyResponse.class);
                MyParty myParty = response.result;
                // A missing result means the lookup failed: the server's errorMsg is shown and the
                // detail views keep their layout defaults.
                if (myParty == null) {
                    ToastUtils.showShortToast(ReplyZujuActivity.this, response.errorMsg);
                    return;
                }
                txtTopic.setText(myParty.title);
                StringBuffer bufferTime = new StringBuffer();
                // startTime and endTime are read as seconds and scaled to milliseconds before
                // formatting, so "1500000000" becomes 1500000000000 ms. Each is formatted as
                // yyyy/MM/dd HH:mm, and the two are joined with "~".
                String startTime = TimeUtils.getTime(Long.parseLong(myParty.startTime) * 1000, new SimpleDateFormat("yyyy/MM/dd HH:mm"));
                String endTime = TimeUtils.getTime(Long.parseLong(myParty.endTime) * 1000, new SimpleDateFormat("yyyy/MM/dd HH:mm"));
                bufferTime.append(startTime).append("~").append(endTime);
                txtTime.setText(bufferTime);
                txtAddress.setText(myParty.addres);
                StringBuffer bufferType = new StringBuffer();
                // Appends the per-person price to the label; a price of 50 gives the label
                // followed by "(50元/人)".
                bufferType.append(myParty.radioLable).append("(").append(myParty.price).append("元/人)");
                txtType.setText(bufferType);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "devlog----partyid-------> "+ex.getMessage());
            }
        });
    }

    /**
     * Replies to the join request of applyUserId. The argument is sent under the key "isRefuse":
     * click passes 0 for agree and 1 for refuse, and the same value picks which branch of the
     * reply is handled.
     */
    private void replyJoinParty(int isAgree) {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyId);
        map.put("applyUserId", applyUserId);
        map.put("isRefuse", "" + isAgree);

        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);

        HttpUtils.Post("https://www.app-server.example:443/jyyServer/partyPeopleController/addPeopleForParty", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "devlog reply  " + result);
                NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                if (isAgree == 0) {
                    // Code "0" is success: the buttons are hidden, the row becomes 1 and listeners
                    // receive 1. update runs before the post, so the stored row already holds the
                    // new state when the event goes out.
                    if ("0".equals(response.code)) {
                        ToastUtils.showShortToast(ReplyZujuActivity.this, "同意加入组局成功");
                        btnAgree.setVisibility(View.GONE);
                        btnRefuse.setVisibility(View.GONE);
                        txtResult.setVisibility(View.VISIBLE);
                        txtResult.setText("已同意");
                        update(id, 1);
                        //发送通知
                        EventBus.getDefault().post(new StringEvent(1, EventBusMsgType.REPLY_ZUJU_BACK));
                    } else {
                        ToastUtils.showShortToast(ReplyZujuActivity.this, response.errorMsg);
                        // On failure the server message is always shown. Only a message containing
                        // this ended-party text also moves the screen to state 3, which is stored
                        // and posted the same way. Any other failure leaves the buttons visible so
                        // the user can retry.
                        if (response.errorMsg.contains("该局已经结束")) {
                            btnAgree.setVisibility(View.GONE);
                            btnRefuse.setVisibility(View.GONE);
                            txtResult.setVisibility(View.VISIBLE);
                            txtResult.setText("已结束");
                            update(id, 3);
                            //发送通知
                            EventBus.getDefault().post(new StringEvent(3, EventBusMsgType.REPLY_ZUJU_BACK));
                        }
                    }

                } else {
                    // The refuse branch mirrors the agree branch, using state 2 and the refused
                    // text.
                    if ("0".equals(response.code)) {
                        ToastUtils.showShortToast(ReplyZujuActivity.this, "拒绝加入组局成功");
                        btnAgree.setVisibility(View.GONE);
                        btnRefuse.setVisibility(View.GONE);
                        txtResult.setVisibility(View.VISIBLE);
                        txtResult.setText("已拒绝");
                        update(id, 2);
                        //发送通知
                        EventBus.getDefault().post(new StringEvent(2, EventBusMsgType.REPLY_ZUJU_BACK));
                    } else {
                        ToastUtils.showShortToast(ReplyZujuActivity.this, response.errorMsg);
                        if (response.errorMsg.contains("该局已经结束")) {
                            btnAgree.setVisibility(View.GONE);
                            btnRefuse.setVisibility(View.GONE);
                            txtResult.setVisibility(View.VISIBLE);
                            txtResult.setText("已结束");
                            update(id, 3);
                            //发送通知
                            EventBus.getDefault().post(new StringEvent(3, EventBusMsgType.REPLY_ZUJU_BACK));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or server failure changes neither the row nor the view, so the buttons
                // stay available for another attempt.
                super.onError(ex, isOnCallback);
                Log.e("", "devlog reply error   " + ex.getMessage());
                ToastUtils.showShortToast(ReplyZujuActivity.this, "操作失败， 服务器出现异常！");
            }
        });
    }

    /**
     * Replies to an invitation to this party. Here the argument goes out under the key "isAgree",
     * with click passing 0 for agree and 1 for refuse, and the reply is parsed as a plain
     * Response.
     */
    private void replyInviteParty(int isAgree) {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", partyId);
        map.put("isAgree", "" + isAgree);

        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);

        HttpUtils.Post("https://www.app-server.example:443/jyyServer/partyController/agreeInvitationPeoPle", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "devlog invite  " + result);
                Response response = JsonUtils.fromJson(result, Response.class);
                if (isAgree == 0) {
                    if ("0".equals(response.code)) {
                        ToastUtils.showShortToast(ReplyZujuActivity.this, "同意接受邀请成功");
                        btnAgree.setVisibility(View.GONE);
                        btnRefuse.setVisibility(View.GONE);
                        txtResult.setVisibility(View.VISIBLE);
                        txtResult.setText("已同意");
                        update(id, 1);
                        //发送通知
                        EventBus.getDefault().post(new StringEvent(1, EventBusMsgType.REPLY_ZUJU_BACK));
                    } else {
                        ToastUtils.showShortToast(ReplyZujuActivity.this, response.errorMsg);
                        // This branch matches a different ended-party text than replyJoinParty
                        // does; a match sets state 3 just as there.
                        if (response.errorMsg.contains("该组局已结束")) {
                            btnAgree.setVisibility(View.GONE);
                            btnRefuse.setVisibility(View.GONE);
                            txtResult.setVisibility(View.VISIBLE);
                            txtResult.setText("已结束");
                            update(id, 3);
                            //发送通知
                            EventBus.getDefault().post(new StringEvent(3, EventBusMsgType.REPLY_ZUJU_BACK));
                        }
                    }

                } else {
                    // Refusing an invitation mirrors the join path: on success the row and the
                    // event both get state 2.
                    if ("0".equals(response.code)) {
                        ToastUtils.showShortToast(ReplyZujuActivity.this, "拒绝接受邀请成功");
                        btnAgree.setVisibility(View.GONE);
                        btnRefuse.setVisibility(View.GONE);
                        txtResult.setVisibility(View.VISIBLE);
                        txtResult.setText("已拒绝");
                        update(id, 2);
                        //发送通知
                        EventBus.getDefault().post(new StringEvent(2, EventBusMsgType.REPLY_ZUJU_BACK));
                    } else {
                        ToastUtils.showShortToast(ReplyZujuActivity.this, response.errorMsg);
                        if (response.errorMsg.contains("该组局已结束")) {
                            btnAgree.setVisibility(View.GONE);
                            btnRefuse.setVisibility(View.GONE);
                            txtResult.setVisibility(View.VISIBLE);
                            txtResult.setText("已结束");
                            update(id, 3);
                            //发送通知
                            EventBus.getDefault().post(new StringEvent(3, EventBusMsgType.REPLY_ZUJU_BACK));
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "devlog reply error   " + ex.getMessage());
                ToastUtils.showShortToast(ReplyZujuActivity.this, "操作失败， 服务器出现异常！");
            }
        });
    }


    @Event({R.id.act_replyzuju_btn_refuse, R.id.act_replyzuju_btn_agree})
    private void click(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.act_replyzuju_btn_agree:
                    if ("1".equals(childrenTypeId)) {
                        replyJoinParty(0);
                    } else if ("7".equals(childrenTypeId)) {
                        replyInviteParty(0);
                    }
                    break;
                case R.id.act_replyzuju_btn_refuse:
                    if ("1".equals(childrenTypeId)) {
                        replyJoinParty(1);
                    } else if ("7".equals(childrenTypeId)) {
                        replyInviteParty(1);
                    }
                    break;
            }
        }
    }


}
