package com.rennevex.ezhuanjiao.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.StringEvent;

import org.greenrobot.eventbus.EventBus;

public class ClickReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        String click = intent.getStringExtra("click");

        Log.e("", "plcgo   点击了通知栏");

        switch (click) {
            case "xyxMessage":
                EventBus.getDefault().post(new StringEvent(""
                        , 32));
                break;
            case "singleChat":

                FriendInfo friendInfo = (FriendInfo) intent.getSerializableExtra("friendInfo");

                EventBus.getDefault().post(new StringEvent(friendInfo
                        , 38));
                break;
            case "groupChat":


                MyParty myParty = (MyParty) intent.getSerializableExtra("myParty");

                EventBus.getDefault().post(new StringEvent(myParty
                        , 39));
                break;
            case "zuju":

                EventBus.getDefault().post(new StringEvent(""
                        , 41));
                break;

            case "addFriend":

                EventBus.getDefault().post(new StringEvent(""
                        , 40));
                break;
        }

    }
}
