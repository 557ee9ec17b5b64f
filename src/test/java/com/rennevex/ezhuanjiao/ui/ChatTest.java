/*
 * Drives the app under Robolectric through Backend calls, with Peer objects acting as other users'
 * chat clients that send and receive Message packets. Each test creates fresh users with Backend,
 * logs in and goes online through AppHost, then taps through screens and uses waitFor to poll
 * until asynchronous UI changes appear. Notifications are read by id from the shadow notification
 * manager. The two static helpers at the end build incoming texts and read a conversation row's
 * unread badge, so the tests depend on text() filling the same fields the app sends.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Notification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.Peer;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.constants.DBConstant;
import com.rennevex.ezhuanjiao.models.User;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;

import static com.rennevex.ezhuanjiao.AppHost.notifications;
import static com.rennevex.ezhuanjiao.AppHost.row;
import static com.rennevex.ezhuanjiao.AppHost.screen;
import static com.rennevex.ezhuanjiao.AppHost.tap;
import static com.rennevex.ezhuanjiao.AppHost.texts;
import static com.rennevex.ezhuanjiao.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chat jobs and the Message tab: one-to-one chat, the conversation list, notifications, pushes. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The rule from AppHost.host() wraps every test in this class.
     */
    @Rule
    public final TestRule host = AppHost.host();

    /**
     * A friend's chat from 我的好友 sends a text to the friend with the app's fields (an empty text is refused);
     * the friend's text and picture show in it with no notification or count; another user's text is notified and
     * counted, not shown there.
     */
    @Test
    public void chatWithAFriend() throws Exception {
        // The third user is never befriended, so the test can check that a message from someone
        // outside the open chat is notified rather than shown.
        User me = Backend.newUser("聊天甲", 0), friend = Backend.newUser("聊天乙", 1), other = Backend.newUser("插话的人", 0);
        Backend.befriend(me, friend);
        // Try-with-resources closes both peers even when an assertion fails, so their connections
        // do not outlive the test.
        try (Peer peer = new Peer(friend); Peer second = new Peer(other)) {
            MainActivity main = AppHost.login(me);
            AppHost.online();
            tap(main.findViewById(R.id.act_main_linear_message));
            tap(main.findViewById(R.id.frag_message_relative_myfriends));
            MyFriendsActivity friends = screen(MyFriendsActivity.class);
            waitFor("my friend", () -> texts(friends).contains("聊天乙"));
            tap(friends, "聊天乙");
            ChatActivity chat = screen(ChatActivity.class);
            // Opens the act_chat_image_biaoqing panel first because it holds face_txt_send;
            // pressing send while the box is still empty must only raise the toast.
            tap(chat.findViewById(R.id.act_chat_image_biaoqing));
            tap(chat.findViewById(R.id.face_txt_send));
            assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
            ((EditText) chat.findViewById(R.id.act_chat_edit_content)).setText("你好" + friend.phone);
            tap(chat.findViewById(R.id.face_txt_send));
            // receive() returns the packet the app sent to the friend; the assertions pin the chat
            // type, content type, sender id and nickname that text() below also fills in for
            // incoming messages.
            Message sent = peer.receive();
            assertEquals("你好" + friend.phone, sent.getBody());
            assertEquals(1, sent.getChattype());
            assertEquals(1, sent.getConenttype());
            assertEquals(me.id, sent.getSenderid());
            assertEquals("聊天甲", sent.getNickname());
            waitFor("my text in the chat", () -> texts(chat).contains("你好" + friend.phone));

            // Read once here and queried again after each incoming message.
            ShadowNotificationManager bar = notifications();
            peer.send(me.phone, text(friend, "收到了"));
            waitFor("the reply in the chat", () -> texts(chat).contains("收到了"));
            // The picture message is built like a text, but its body is a Base64 PNG and its
            // content type is changed to 3.
            Message picture = text(friend, Base64.getEncoder().encodeToString(AppHost.png(40, 30)));
            picture.setConenttype(3);
            // The expected save path is the user's DB_PATH folder, then "chat_", then the 15 body
            // characters at indices 50 to 64 with any "/" removed; a slice "ab/cdefghijklmn"
            // becomes "abcdefghijklmn". Deleting the file first means the later exists() check
            // proves this run wrote it.
            File saved = new File(DBConstant.DB_PATH + me.phone + "/chat_" + picture.getBody().substring(50, 65).replace("/", "") + ".png");
            saved.delete();
            peer.send(me.phone, picture);
            RecyclerView list = chat.findViewById(R.id.act_chat_recycler);
            // The three items are the sent text, the reply and the picture; the test expects the
            // picture's holder at adapter position 0 with its image view shown.
            waitFor("the picture in the chat", () -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null
                    && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_act_chat_image_message).isShown());
            assertTrue(saved.exists());
            // Messages from the partner of the open chat must not post notification 3.
            assertNull(bar.getNotification(3));

            // A text from the third user, whose chat is not open, must post notification 3 titled
            // with that sender's nickname and must stay out of this chat's list.
            second.send(me.phone, text(other, "打扰一下"));
            waitFor("the other user's notification", () -> bar.getNotification(3) != null);
            assertEquals("插话的人", bar.getNotification(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertFalse(texts(chat).contains("打扰一下"));
            // Backs out through the chat and the friend list, then waits until MainActivity is on
            // top and its Message tab lists the other user's text.
            tap(chat.findViewById(R.id.act_base_linear_left));
            tap(screen(MyFriendsActivity.class).findViewById(R.id.act_base_linear_left));
            waitFor("the list", () -> AppHost.top() == main && texts(main).contains("打扰一下"));
            // The friend's row has no badge because its messages were seen in the open chat, while
            // the other user's single message counts 1.
            assertEquals("", unread(main, "聊天乙"));
            assertEquals("1", unread(main, "插话的人"));
        }
    }

    /** A user's texts make one conversation in the Message tab with an unread count and a notification; the notification opens the chat; the row's 删除 removes it. */
    @Test
    public void conversationListAndNotification() throws Exception {
        User me = Backend.newUser("收消息", 0), other = Backend.newUser("发消息", 1);
        try (Peer peer = new Peer(other)) {
            MainActivity main = AppHost.login(me);
            AppHost.online();
            tap(main.findViewById(R.id.act_main_linear_message));
            // Two texts from one sender must merge into one row whose badge reaches 2 and whose
            // preview shows the latest text.
            peer.send(me.phone, text(other, "第一条"));
            waitFor("the conversation", () -> texts(main).contains("第一条"));
            peer.send(me.phone, text(other, "第二条"));
            waitFor("the unread count", () -> unread(main, "发消息").equals("2"));
            assertTrue(texts(main).contains("第二条"));
            // The act_main_view_point marker is visible while something is unread and must be gone
            // once the count is cleared below.
            assertEquals(View.VISIBLE, main.findViewById(R.id.act_main_view_point).getVisibility());
            // The chat notification keeps id 3 and carries the newest text, not the first one.
            Notification n = notifications().getNotification(3);
            assertEquals("发消息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("第二条", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // Firing the notification's PendingIntent must open ChatActivity with both earlier
            // messages loaded.
            n.contentIntent.send();
            ChatActivity chat = screen(ChatActivity.class);
            waitFor("the messages in the chat", () -> texts(chat).containsAll(Arrays.asList("第一条", "第二条")));
            tap(chat.findViewById(R.id.act_base_linear_left));
            waitFor("the count read", () -> AppHost.top() == main && unread(main, "发消息").isEmpty());
            assertEquals(View.GONE, main.findViewById(R.id.act_main_view_point).getVisibility());
            // Taps the row's swipe-menu item directly instead of performing a swipe.
            tap(row(main.findViewById(R.id.frag_message_recycler), "发消息").findViewById(R.id.item_frag_message_txt_swipemenu));
            waitFor("the conversation deleted", () -> !texts(main).contains("第二条"));
            // Leaving through 我的好友 and coming back makes the tab load again, so the final check
            // shows the deletion persisted.
            tap(main.findViewById(R.id.frag_message_relative_myfriends));
            tap(screen(MyFriendsActivity.class).findViewById(R.id.act_base_linear_left));
            waitFor("the list read again", () -> AppHost.top() == main);
            assertFalse(texts(main).contains("第二条"));
        }
    }

    /** MessageFragment dispatches the admin's notifymsg pushes by their JSON keys: parentTypeId → party notice, ParentTypeId → friend request, addLikedUserPhone → XYX; the party notice's notification still opens 组局通知 after the others came. */
    @Test
    public void pushesGoByTheirKeys() throws Exception {
        User me = Backend.newUser("收推送", 0), other = Backend.newUser("推送来源", 1);
        MainActivity main = AppHost.login(me);
        AppHost.online();
        tap(main.findViewById(R.id.act_main_linear_message));
        TextView party = main.findViewById(R.id.frag_message_txt_zuju_num), friend = main.findViewById(R.id.frag_message_txt_friend_num),
                xyx = main.findViewById(R.id.frag_xyx_txt_message);
        // Times are Unix seconds: the party starts one hour after now and ends two hours after, so
        // a now of 1000 gives 4600 and 8200.
        long now = System.currentTimeMillis() / 1000;
        String partyId = Backend.ok("partyController/addGroup", "userId", me.id, "token", me.token, "title", "周末聚会", "startTime", now + 3600,
                "endTime", now + 7200, "isVerify", 0).getAsJsonObject().get("partyId").getAsString();
        // The other user joining triggers the party push; the badge must read 1 and the content
        // line must name the joiner and the title.
        Backend.join(other, partyId);
        waitFor("the party notice", () -> "1".equals(party.getText().toString()) && party.isShown());
        assertEquals("推送来源加入了你的组局“周末聚会”", ((TextView) main.findViewById(R.id.frag_message_txt_zuju_content)).getText().toString());

        // A friend request from the other user raises the friend-request badge.
        Backend.ok("userFriendsController/addFriends", "userId", other.id, "token", other.token, "addUserId", me.id);
        waitFor("the friend request", () -> "1".equals(friend.getText().toString()) && friend.isShown());

        // Posts a show, takes the id of the first entry returned by showList with type 2, and has
        // the other user like it to trigger the XYX push.
        Backend.ok("showController/addShow", "userId", me.id, "token", me.token, "showContent", "我的动态", "bigPic", "");
        int show = Backend.ok("showController/showList", "userId", me.id, "token", me.token, "type", 2).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
        Backend.ok("likedController/addLiked", "userId", other.id, "token", other.token, "showId", show);
        waitFor("the XYX notice", () -> "1条新消息".equals(xyx.getText().toString()));
        // After all three pushes each badge still reads 1, so no push bumps another kind's
        // counter.
        assertEquals("1", party.getText().toString());
        assertEquals("1", friend.getText().toString());
        ShadowNotificationManager bar = notifications();
        // Each push kind posts under its own notification id, here 1, 2 and 5.
        assertEquals("组局通知", bar.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("添加好友通知", bar.getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("动态通知", bar.getNotification(5).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        bar.getNotification(1).contentIntent.send(); // the older one still opens its own page
        screen(ZujuToastActivity.class);
    }

    /** Sending a place where none is near sends nothing, and the screen stays. */
    @Test
    public void sendAPlaceWhereNoneIsNear() throws Exception {
        // The random fraction gives each run a fresh device point near 50, 80.
        AppHost.place(50 + Math.random(), 80 + Math.random());
        MainActivity main = AppHost.login(Backend.newUser("无处可发", 0));
        // Starts SendLocationActivity directly and lets pending work settle before pressing send.
        android.app.Activity place = AppHost.start(new android.content.Intent(main, SendLocationActivity.class)); // as a chat's 位置 opens it
        AppHost.settle();
        tap(place.findViewById(R.id.act_sendlocation_btn_send));
        AppHost.run(300);
        // With nothing to send, the activity must still be the top screen.
        assertEquals(place, AppHost.top());
    }

    /** A text as the other user's app sends it. */
    static Message text(User from, String body) {
        // Fills the same fields that chatWithAFriend checks on outgoing packets, with an empty
        // avatar URL and a timestamp in Unix seconds.
        Message m = new Message();
        m.setBody(body);
        m.setChattype(1);
        m.setConenttype(1);
        m.setSenderid(from.id);
        m.setNickname(from.nickname);
        m.setHeadImgUrl("");
        m.setTime(System.currentTimeMillis() / 1000);
        return m;
    }

    /** The unread count of the conversation with the name ("" when none shows). */
    static String unread(MainActivity main, String name) throws Exception {
        // row() finds the conversation by its name; a hidden badge yields "", so callers can test
        // for no unread count with isEmpty().
        TextView num = row(main.findViewById(R.id.frag_message_recycler), name).findViewById(R.id.item_msg_toast_txt_num);
        return num.isShown() ? num.getText().toString() : "";
    }
}
