/*
 * Exercises the friend features through the running app: each test creates users with Backend,
 * logs in through AppHost, and drives screens by tapping views and polling with waitFor. Results
 * are checked in the UI and, where they must be stored, against the backend. Requests and pushes
 * arrive asynchronously, so most checks wait instead of asserting once. The radar tests place the
 * device with AppHost.place and put other users at chosen offsets with Backend.locate before
 * logging in. friends() reads a user's friend list from the backend, and answer() walks one
 * request through 好友通知.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.Peer;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.views.RadarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.rennevex.ezhuanjiao.AppHost.row;
import static com.rennevex.ezhuanjiao.AppHost.screen;
import static com.rennevex.ezhuanjiao.AppHost.tap;
import static com.rennevex.ezhuanjiao.AppHost.texts;
import static com.rennevex.ezhuanjiao.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Friend jobs: search and add, answer requests, my friends and a user's profile, people on the radar. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    @Rule
    public final TestRule host = AppHost.host();

    /** Message "+" finds a user by phone; the profile's 加好友 sends that user a request; an empty search is refused. */
    @Test
    public void searchAUserAndAddAFriend() throws Exception {
        User me = Backend.newUser("找朋友", 0), other = Backend.newUser("被找的人", 1);
        // The peer acts as the searched user's chat client, so the request sent from the profile
        // can be read as it arrives.
        try (Peer peer = new Peer(other)) {
            MainActivity main = AppHost.login(me);
            tap(main.findViewById(R.id.act_main_linear_message));
            tap(main.findViewById(R.id.frag_message_image_add));
            SearchFriendActivity search = screen(SearchFriendActivity.class);
            EditText edit = search.findViewById(R.id.act_searchfriend_edit_search);
            // Simulates the keyboard's send action; with an empty box this must only show the
            // toast.
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            assertEquals("请输入昵称或者手机号", ShadowToast.getTextOfLatestToast());
            edit.setText(other.phone);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            waitFor("the user found", () -> texts(search).contains("被找的人"));
            tap(search, "被找的人");
            HomePageActivity home = screen(HomePageActivity.class);
            waitFor("the profile", () -> texts(home).contains("被找的人"));
            tap(home.findViewById(R.id.act_homepage_btn_addfriend));
            waitFor("the request sent", () -> "发送请求成功".equals(ShadowToast.getTextOfLatestToast()));
            // The request arrives as a message whose JSON payload holds the requester's phone
            // under requestUserPhone.
            assertEquals(me.phone, Backend.json(peer.receive().getJsondata()).get("requestUserPhone").getAsString());
        }
    }

    /** Friend requests reach the Message tab (count, notification); its notification opens 好友通知, where one is agreed and one refused. */
    @Test
    public void answerFriendRequests() throws Exception {
        User me = Backend.newUser("被加的人", 1), first = Backend.newUser("先加我的", 0), second = Backend.newUser("后加我的", 0);
        MainActivity main = AppHost.login(me);
        AppHost.online();
        tap(main.findViewById(R.id.act_main_linear_message));
        TextView count = main.findViewById(R.id.frag_message_txt_friend_num);
        // Requests are made straight through the backend as the other users; the badge must step
        // to 1 and then to 2.
        Backend.ok("userFriendsController/addFriends", "userId", first.id, "token", first.token, "addUserId", me.id);
        waitFor("the first request", () -> "1".equals(count.getText().toString()));
        Backend.ok("userFriendsController/addFriends", "userId", second.id, "token", second.token, "addUserId", me.id);
        waitFor("the second request", () -> "2".equals(count.getText().toString()));
        // The content line shows the latest request, here from the second user.
        assertEquals("后加我的请求添加你为好友", ((TextView) main.findViewById(R.id.frag_message_txt_friend_content)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_main_view_point).getVisibility());

        // Friend-request notifications use id 2; firing its intent must open
        // AddFriendToastActivity.
        AppHost.notifications().getNotification(2).contentIntent.send();
        AddFriendToastActivity toasts = screen(AddFriendToastActivity.class);
        answer(toasts, "先加我的请求添加你为好友", R.id.act_replyaddfriend_btn_agree, "已同意");
        answer(toasts, "后加我的请求添加你为好友", R.id.act_replyaddfriend_btn_refuse, "已拒绝");
        // friends() returns the backend's friend list as JSON text, so a phone substring check
        // shows whether the answer was stored.
        assertTrue(friends(first).contains(me.phone));
        assertFalse(friends(second).contains(me.phone));
    }

    /** 我的好友 → a friend's profile → 资料设置: a report is sent (an empty one is refused), then the friend is deleted. */
    @Test
    public void friendProfileReportAndDelete() throws Exception {
        User me = Backend.newUser("我的主页", 0), friend = Backend.newUser("老朋友", 1);
        Backend.befriend(me, friend);
        MainActivity main = AppHost.login(me);
        tap(main.findViewById(R.id.act_main_linear_zdf));
        tap(main.findViewById(R.id.frag_me_linear_friend));
        MyFriendsActivity friends = screen(MyFriendsActivity.class);
        waitFor("my friend", () -> texts(friends).contains("老朋友"));
        // Taps the row's icon to open the friend's profile.
        tap(row(friends.findViewById(R.id.act_myfriends_recycler), "老朋友").findViewById(R.id.item_act_myfriends_image_icon));
        HomePageActivity home = screen(HomePageActivity.class);
        waitFor("the profile", () -> texts(home).contains("老朋友"));
        // For an existing friend the profile hides the add-friend button.
        assertEquals(View.GONE, home.findViewById(R.id.act_homepage_btn_addfriend).getVisibility());
        tap(home.findViewById(R.id.act_base_image_right));
        OtherSettingActivity setting = screen(OtherSettingActivity.class);
        tap(setting.findViewById(R.id.act_otherssettting_linear_report));
        ComplaintActivity complaint = screen(ComplaintActivity.class);
        // Submitting with no content must be refused before anything is sent.
        tap(complaint.findViewById(R.id.act_base_txt_right));
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) complaint.findViewById(R.id.act_complaint_edit_content)).setText("发广告");
        tap(complaint.findViewById(R.id.act_base_txt_right));
        // After a successful report the complaint screen closes back to the settings screen.
        waitFor("the report sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && AppHost.top() == setting);
        tap(setting.findViewById(R.id.act_otherssettting_linear_delfriend));
        // The delete dialog is confirmed with its negative button; on success the app must return
        // to the profile.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        waitFor("the friend deleted", () -> "删除好友成功".equals(ShadowToast.getTextOfLatestToast()) && AppHost.top() == home);
        assertFalse(friends(me).contains(friend.phone));
    }

    /** Home's 雷达 first asks what to look for (雷达设置), then shows the people near the device; tapping one opens the profile. */
    @Test
    public void radarScan() throws Exception {
        // A random point with latitude 30 to 40 and longitude 100 to 110 keeps runs apart.
        double lat = 30 + Math.random() * 10, lng = 100 + Math.random() * 10;
        AppHost.place(lat, lng);
        User me = Backend.newUser("看雷达", 0), near = Backend.newUser("雷达上的人", 1), far = Backend.newUser("远处的人", 1);
        // 0.001 degree of latitude is about 111 m, close enough to show; 0.1 degree is about 11
        // km, which must not show.
        Backend.locate(near, lat + 0.001, lng);
        Backend.locate(far, lat + 0.1, lng);
        MainActivity main = AppHost.login(me);
        // Exact double equality is expected because the app should store the very value passed to
        // place().
        waitFor("the device's place", () -> JYYApplication.latitude == lat);
        tap(main.findViewById(R.id.header_frag_home_linear_radar));
        RadarStateActivity state = screen(RadarStateActivity.class);
        tap(state.findViewById(R.id.act_radarstate_btn_commit));
        RadarScanActivity radar = screen(RadarScanActivity.class);
        // Radar avatars use the user's numeric id as their view id; waitFor returns the view once
        // findViewById finds it, and its text is checked next.
        View person = waitFor("the person near", () -> radar.findViewById(near.id));
        assertNull(radar.findViewById(far.id));
        assertEquals("在家里", ((TextView) person).getText().toString());
        // The tap target is the avatar's parent, tapped only after layout has given it a width.
        waitFor("the avatar placed", () -> ((View) person.getParent()).getWidth() > 0);
        tap((View) person.getParent());
        HomePageActivity home = screen(HomePageActivity.class);
        waitFor("the profile", () -> texts(home).contains("雷达上的人"));
    }

    /**
     * Returns the user's friend list as raw JSON text for substring checks.
     */
    static String friends(User u) {
        return Backend.ok("userFriendsController/getMyFriends", "userId", u.id, "token", u.token).toString();
    }

    /** Opens the request from 好友通知, answers it and sees the answer there too. */
    static void answer(AddFriendToastActivity toasts, String request, int button, String result) throws Exception {
        // A request is matched by its full text, both to open it and to find its row again
        // afterwards.
        waitFor("the request listed", () -> texts(toasts).contains(request));
        tap(toasts, request);
        ReplyAddFriendActivity reply = screen(ReplyAddFriendActivity.class);
        tap(reply.findViewById(button));
        // The reply screen shows the result text once the answer is accepted.
        waitFor(result, () -> result.equals(((TextView) reply.findViewById(R.id.act_replyaddfriend_txt_result)).getText().toString()));
        tap(reply.findViewById(R.id.act_base_linear_left));
        // Back in the list, the same row's item_act_zujutoast_txt_agree label must carry the
        // result.
        waitFor(result + " in the list", () -> AppHost.top() == toasts && ((TextView) row(toasts.findViewById(R.id.act_addfriendtoast_recycler), request).findViewById(R.id.item_act_zujutoast_txt_agree)).getText().toString().equals(result));
    }

    /**
     * Ten people near the radar come one by one, the tenth starting the field anew; 换一批 while they come shows
     * the new batch only; closing the radar stops its redraw loop.
     */
    @Test
    public void radarManyPeopleAndANewBatch() throws Exception {
        double lat = 30 + Math.random() * 10, lng = 100 + Math.random() * 10;
        AppHost.place(lat, lng);
        User me = Backend.newUser("扫出十人", 0);
        java.util.List<User> near = new java.util.ArrayList<>();
        // User i sits 0.0001·(i+1) degrees north, so 雷达0 is nearest at about 11 m and 雷达9 farthest
        // at about 111 m, which fixes their order.
        for (int i = 0; i < 10; i++) {
            near.add(Backend.newUser("雷达" + i, 1));
            Backend.locate(near.get(i), lat + 0.0001 * (i + 1), lng);
        }
        MainActivity main = AppHost.login(me);
        waitFor("the device's place", () -> JYYApplication.latitude == lat);
        tap(main.findViewById(R.id.header_frag_home_linear_radar));
        tap(screen(RadarStateActivity.class).findViewById(R.id.act_radarstate_btn_commit));
        RadarScanActivity radar = screen(RadarScanActivity.class);
        RadarView field = radar.findViewById(R.id.act_radarscan_scanlayout);
        waitFor("the nearest person", () -> radar.findViewById(near.get(0).id));
        // Taps 换一批 as soon as the nearest person shows, while the rest are still arriving.
        tap(radar.findViewById(R.id.act_radarscan_btn_change));
        waitFor("the tenth person", () -> radar.findViewById(near.get(9).id));
        // Counts the field's child slots that hold an avatar; exactly one must remain once the
        // tenth person is shown.
        int shown = 0;
        for (int i = 0; i < field.getChildCount(); i++) shown += ((android.view.ViewGroup) field.getChildAt(i)).getChildCount() > 0 ? 1 : 0;
        assertEquals(1, shown);
        // No IllegalStateException may appear in the EventBus log during the batch change.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("EventBus").stream().noneMatch(l -> l.msg.contains("IllegalStateException")));

        tap(radar.findViewById(R.id.act_radarscan_txt_exit));
        waitFor("the radar closed", radar::isDestroyed);
        // RadarView keeps its Handler and redraw Runnable in private fields, read by reflection to
        // check that no redraw is still queued after the activity is destroyed.
        java.lang.reflect.Field handler = RadarView.class.getDeclaredField("mHandler"), redraw = RadarView.class.getDeclaredField("mRunnable");
        handler.setAccessible(true);
        redraw.setAccessible(true);
        assertFalse(((android.os.Handler) handler.get(field)).hasCallbacks((Runnable) redraw.get(field)));
    }

    /** A profile whose user the backend no longer has shows its answer, and a tap on the head opens nothing. */
    @Test
    public void profileOfAMissingUser() throws Exception {
        MainActivity main = AppHost.login(Backend.newUser("看不存在的人", 0));
        // The id 999999999 is one no test user is expected to have.
        Activity home = AppHost.start(new Intent(main, HomePageActivity.class).putExtra("userId", 999999999));
        waitFor("the answer", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        tap(home.findViewById(R.id.act_homepage_image_head));
        // Gives the tap time to act, then checks that the profile is still the top screen.
        AppHost.run(300);
        assertEquals(home, AppHost.top());
    }
}
