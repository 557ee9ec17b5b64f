/*
 * Shows one friend request passed in as an AddFriendTable extra and lets the user agree or refuse.
 * initData sets the title from the request message; a stored isAgree of 1 or 2 hides the buttons
 * and shows the result, while 0 leaves them visible. A tap posts the choice (1 agree, 2 refuse)
 * together with the user's id and token. When the server returns code "0", the screen shows the
 * same result view, the local row's isAgree is updated, and a REPLY_ADD_FRIEND_BACK event carrying
 * the choice is posted.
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
import com.rennevex.ezhuanjiao.db.AddFriendTable;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reply_add_friend)
public class ReplyAddFriendActivity extends BaseActivity {

    @ViewInject(R.id.act_replyaddfriend_btn_refuse)
    private Button btnRefuse;
    @ViewInject(R.id.act_replyaddfriend_btn_agree)
    private Button btnAgree;
    @ViewInject(R.id.act_replyaddfriend_txt_result)
    private TextView txtResult;
    /**
     * Database handle built from DBUtils' configuration; update() uses it to record the answer
     * locally.
     */
    DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(this);
    DbManager db = x.getDb(daoConfig);
    /**
     * Id of the request row; it is sent as friendsId and also used as the key for the local
     * update.
     */
    private int id;


    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        initData();
    }

    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            AddFriendTable pushTable  = (AddFriendTable) data.getSerializableExtra("addFriendPush");
            id = pushTable.id;
            setTitleText(pushTable.msg);
            int isAgree = pushTable.isAgree;
            // 0 is an unanswered request, 1 agreed and 2 refused; any other value leaves the
            // buttons showing.
            switch (isAgree) {
                case 0:
                    break;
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
            }
        }
    }

    /**
     * The isAgree value (1 or 2) is sent as dopt and also decides which label and stored value the
     * success path uses.
     */
    private void replyAddFriend(final int isAgree) {
        Map<String, String> map = new HashMap<>();
        map.put("friendsId", id + "");
        map.put("dopt", isAgree + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.server.example:443/jyyServer/userFriendsController/isadopt", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo replyaddfriend  " + result);
                Response response = JsonUtils.fromJson(result, Response.class);
                // Both branches behave the same way and differ only in the label text and in the
                // value written back, 1 or 2.
                if (isAgree == 1) {
                    if ("0".equals(response.code)) {
                        btnAgree.setVisibility(View.GONE);
                        btnRefuse.setVisibility(View.GONE);
                        txtResult.setVisibility(View.VISIBLE);
                        txtResult.setText("已同意");
                        update(id, 1);
                        EventBus.getDefault().post(new StringEvent(1, EventBusMsgType.REPLY_ADD_FRIEND_BACK));
                    } else {
                        // On a non-zero code the server's message is shown and neither the buttons
                        // nor the database change.
                        ToastUtils.showShortToast(ReplyAddFriendActivity.this, response.errorMsg);
                    }
                } else {
                    if ("0".equals(response.code)) {
                        btnAgree.setVisibility(View.GONE);
                        btnRefuse.setVisibility(View.GONE);
                        txtResult.setVisibility(View.VISIBLE);
                        txtResult.setText("已拒绝");
                        update(id, 2);
                        EventBus.getDefault().post(new StringEvent(2, EventBusMsgType.REPLY_ADD_FRIEND_BACK));
                    } else {
                        ToastUtils.showShortToast(ReplyAddFriendActivity.this, response.errorMsg);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Network errors are only logged, so the buttons stay visible and the user can try
                // again.
                Log.e("", "plcgo replyaddfriend error   " + ex.getMessage());
            }
        });
    }

    /**
     * Loads the row by id, sets isAgree and writes back only that column; a DbException is printed
     * and ignored.
     */
    private void update(int id, int isAgree) {
        try {
            AddFriendTable table = db.findById(AddFriendTable.class, id);
            table.isAgree = isAgree;
            db.update(table, "isAgree");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Event({R.id.act_replyaddfriend_btn_refuse, R.id.act_replyaddfriend_btn_agree})
    private void click(View view) {
        // Agree sends 1 and refuse sends 2 to replyAddFriend.
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_replyaddfriend_btn_agree:
                    replyAddFriend(1);
                    break;
                case R.id.act_replyaddfriend_btn_refuse:
                    replyAddFriend(2);
                    break;
            }
        }
    }
}
