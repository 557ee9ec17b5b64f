/*
 * A settings screen for another user, built from a UserInfo intent extra. Of the four click ids it
 * registers, only the delete text has a case. That case posts the friend deletion at once, with no
 * confirmation step. A "0" response code shows a success toast, and the screen stays open.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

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

@ContentView(R.layout.activity_others_setting)
public class OthersSettingActivity extends BaseActivity {

    private UserInfo userInfo;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("资料设置");
        initData();
    }

    private void initData() {

        // Read without a check, but delFriend then uses userInfo.userId for the deleteUserId
        // parameter.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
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
                // Success only shows a toast; unlike the other settings screen, this one does not
                // close itself.
                if("0".equals(response.code)){
                    ToastUtils.showShortToast(OthersSettingActivity.this,"删除好友成功");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    @Event({R.id.act_otherssettting_frame_delfriend,R.id.act_otherssettting_frame_black,
            R.id.act_otherssettting_frame_report,R.id.act_otherssettting_txt_delete})
    private void click(View view){
        if (null != view) {
            switch (view.getId()){
                // The other registered ids fall through with no action.
                case R.id.act_otherssettting_txt_delete:
                    delFriend();
                    break;
            }
        }


    }

}
