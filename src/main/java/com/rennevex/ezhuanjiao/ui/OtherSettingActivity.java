/*
 * A settings screen for another user's profile, built from a UserInfo passed in as an intent
 * extra. The blacklist and remark-name rows are always hidden. The delete-friend row stays visible
 * only when isFriend is "1", or when no UserInfo was passed. Deleting asks for confirmation in a
 * dialog, then posts the request; a "0" response code shows a toast and closes the screen. The
 * report row opens ComplaintActivity for the same user.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.UserInfo;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_other_setting)
public class OtherSettingActivity extends BaseActivity {

    /**
     * The profile being edited, read from the "userInfo" extra; deletion and reporting both use
     * its userId.
     */
    private UserInfo userInfo;

    @ViewInject(R.id.act_otherssettting_linear_delfriend)
    private LinearLayout linearDelFriend;
    @ViewInject(R.id.act_otherssettting_linear_blacklist)
    private LinearLayout linearBlackList;
    @ViewInject(R.id.act_otherssettting_linear_markname)
    private LinearLayout linearMarkName;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("资料设置");
        initData();
    }

    private void initData() {

        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

        linearBlackList.setVisibility(View.GONE);
        linearMarkName.setVisibility(View.GONE);
        // With no userInfo extra, the delete-friend row is left visible.
        if(userInfo != null){
            if(!"1".equals(userInfo.isFriend)){
                linearDelFriend.setVisibility(View.GONE);
            }
        }
    }

    private void delFriend(){
        Map<String,String> map = new HashMap<>();
        map.put("deleteUserId" , "" + userInfo.userId);
        map.put("userId" ,"" + JYYApplication.myself.id);
        map.put("token" ,JYYApplication.myself.token);
        HttpUtils.Post("https://api.party-server.example:443/jyyServer/userFriendsController/deleteUserFriends", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("" , "plcgo delfriend   " + result);
                Response response = JsonUtils.fromJson(result , Response.class);
                // Only code "0" shows the success toast and closes the screen; any other code
                // leaves the screen open and shows nothing.
                if("0".equals(response.code)){
                    ToastUtils.showShortToast(OtherSettingActivity.this,"删除好友成功");
                    close();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    private void delFriendDialog(){
        new AlertDialog.Builder(this)
                .setTitle("删除好友")
                .setMessage("你确定要删除该好友吗？")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delFriend();
                    }
                }).show();
    }

    @Event({R.id.act_otherssettting_linear_delfriend,R.id.act_otherssettting_linear_report,
            R.id.act_otherssettting_linear_markname,R.id.act_otherssettting_linear_setblack})
    private void click(View view){
        if (null != view) {
            switch (view.getId()){
                // Opens the confirmation dialog; the request itself is sent only from the dialog's
                // confirm button.
                case R.id.act_otherssettting_linear_delfriend:
                    delFriendDialog();
                    break;
                // Passes the viewed user's id to the complaint screen under the key "userId".
                case R.id.act_otherssettting_linear_report:
                    Intent intent = new Intent(this , ComplaintActivity.class);
                    intent.putExtra("userId" , userInfo.userId);
                    open(intent);
                    break;
            }
        }
    }
}
