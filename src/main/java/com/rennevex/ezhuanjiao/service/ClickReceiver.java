/*
 * Turns a notification tap into an EventBus message. The intent's "click" extra chooses the
 * message type. For chats, the FriendInfo or MyParty carried in the intent goes along as the
 * payload, so subscribers learn which notification was tapped and for whom.
 */
package com.rennevex.ezhuanjiao.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.StringEvent;

import org.greenrobot.eventbus.EventBus;

public class ClickReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // Every branch below keys on this extra; a value matching none of the cases posts nothing.
        String click = intent.getStringExtra("click");

        Log.e("", "plcgo   点击了通知栏");

        switch (click) {
            case "xyxMessage":
                EventBus.getDefault().post(new StringEvent(""
                        , EventBusMsgType.CLICK_NOTIFICATION_BACK));
                break;
            case "singleChat":

                // Single-chat and group-chat taps carry their object as a serializable extra,
                // which becomes the event payload; the other kinds post an empty string.
                FriendInfo friendInfo = (FriendInfo) intent.getSerializableExtra("friendInfo");

                EventBus.getDefault().post(new StringEvent(friendInfo
                        , EventBusMsgType.CLICK_NOTIFICATION_SINGLECHAT));
                break;
            case "groupChat":


                MyParty myParty = (MyParty) intent.getSerializableExtra("myParty");

                EventBus.getDefault().post(new StringEvent(myParty
                        , EventBusMsgType.CLICK_NOTIFICATION_GROUPCHAT));
                break;
            case "zuju":

                EventBus.getDefault().post(new StringEvent(""
                        , EventBusMsgType.CLICK_NOTIFICATION_ZUJU));
                break;

            case "addFriend":

                EventBus.getDefault().post(new StringEvent(""
                        , EventBusMsgType.CLICK_NOTIFICATION_ADDFRIEND));
                break;
        }

    }
}
