package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.Peer;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.JPModel;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The party detail screens: view and apply, exit, group chat, the organiser's kick, edit, invite and cancel, great parties. */
@RunWith(RobolectricTestRunner.class)
public class PartyDetailTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        DBUtils.daoConfig = null; // the local database belongs to the user who logs in next
        AppHost.servers();
        at(22.665245, 114.04094);
    }

    /** The screens end in the test's own device, before the next test makes a new one. */
    @After
    public void tearDown() {
        AppHost.reset();
        for (String k : new String[]{"amap.latitude", "amap.longitude", "amap.city"}) System.clearProperty(k);
    }

    /** J14: Home → 参与 → a party nearby: the detail shows it with 申请加入 and no chat; applying reaches the organiser as a request; applying again is refused. */
    @Test
    public void viewAPartyAndApply() throws Exception {
        double[] s = spot();
        at(s[0], s[1]);
        User host = Backend.newUser("审核局主", 0), me = Backend.newUser("申请人", 1);
        int pid = party(host, "要审核的局", 1, s);
        try (Peer organiser = new Peer(host)) {
            MainActivity main = AppHost.login(me);
            AppHost.waitFor("my position", () -> JYYApplication.latitude == s[0]);
            AppHost.tap(main.findViewById(R.id.header_frag_home_linear_join));
            JoinActivity join = AppHost.screen(JoinActivity.class);
            AppHost.tap(row(join.findViewById(R.id.act_join_recycler), R.id.item_party_recycler_txt_title, "要审核的局"));
            PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
            assertEquals("要审核的局", text(detail, R.id.act_partydetail_txt_title));
            assertEquals("要审核的局门口", text(detail, R.id.act_partydetail_txt_place));
            assertEquals("发起人：审核局主", text(detail, R.id.act_partydetail_txt_creator));
            assertEquals("申请加入", text(detail, R.id.act_partydetail_btn_join));
            assertEquals(View.GONE, detail.findViewById(R.id.act_partydetail_linear_input).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.act_partydetail_linear_creator).getVisibility());

            AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_join));
            AppHost.waitFor("the application sent", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
            JsonObject ask = JsonParser.parseString(new String(Base64.getDecoder().decode(organiser.receive().getJsondata()), "UTF-8")).getAsJsonObject();
            assertEquals("1", ask.get("ChildrenTypeId").getAsString());
            assertEquals(pid + "", ask.get("partyId").getAsString());
            assertEquals(me.id + "", ask.get("joinUserId").getAsString());

            AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_join));
            AppHost.waitFor("the refusal", () -> "你已经申请过了，请等待组局者同意".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("申请加入", text(detail, R.id.act_partydetail_btn_join));
        }
    }

    /** J14: a member opens the party from 参与 → 我参加的: 退出组局 leaves it, the chat and the member go, and the button offers to apply again. */
    @Test
    public void exitAParty() throws Exception {
        User host = Backend.newUser("退出局主", 0), me = Backend.newUser("要走的成员", 1);
        int pid = party(host, "要退出的局", 0, spot());
        join(me, pid);
        MainActivity main = AppHost.login(me);
        AppHost.tap(main.findViewById(R.id.header_frag_home_linear_join));
        AppHost.tap(AppHost.screen(JoinActivity.class).findViewById(R.id.act_join_txt_myjoinparty));
        MyJoinPartyActivity joined = AppHost.screen(MyJoinPartyActivity.class);
        AppHost.tap(row(joined.findViewById(R.id.frag_myparty_recycler_modify), R.id.item_party_recycler_txt_title, "要退出的局"));
        PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
        assertEquals("退出组局", text(detail, R.id.act_partydetail_btn_join));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.act_partydetail_linear_input).getVisibility());
        assertEquals(2, heads(detail));

        AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_join));
        AppHost.waitFor("the party left", () -> "申请加入".equals(text(detail, R.id.act_partydetail_btn_join)));
        assertEquals("已退出组局", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.act_partydetail_linear_input).getVisibility());
        assertEquals(1, heads(detail));
        assertEquals(Arrays.asList(host.id), members(host, pid));
    }

    /** J29: a member's group message shows under 消息 as the party's conversation, which opens the party chat; an empty message is refused; mine reaches the other members with the party's fields; theirs shows in the open chat. */
    @Test
    public void groupChat() throws Exception {
        User host = Backend.newUser("群主", 0), me = Backend.newUser("群员甲", 1), other = Backend.newUser("群员乙", 0);
        int pid = party(host, "群聊局", 0, spot());
        join(me, pid);
        join(other, pid);
        try (Peer peer = new Peer(other)) {
            MainActivity main = AppHost.login(me);
            AppHost.online();
            say(peer, me, pid, "群聊局", host, "今晚几点到");
            AppHost.tap(main.findViewById(R.id.act_main_linear_message));
            AppHost.tap(row(main.findViewById(R.id.frag_message_recycler), R.id.item_msg_toast_txt_name, "群聊局"));
            PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
            assertEquals("群聊局", text(detail, R.id.act_partydetail_txt_title));
            assertTrue(chat(detail).contains("今晚几点到"));

            AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_send));
            assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
            ((EditText) detail.findViewById(R.id.act_partydetail_edit_content)).setText("八点见");
            AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_send));
            Message m = received(peer, "八点见");
            assertEquals(2, m.getChattype());
            assertEquals(pid, m.getPartyid());
            assertEquals("群聊局", m.getPartyname());
            assertEquals(host.id, m.getCreator());
            assertEquals(me.id, m.getSenderid());
            assertEquals("群员甲", m.getNickname());
            assertTrue(chat(detail).contains("八点见"));

            say(peer, me, pid, "群聊局", host, "好的");
            AppHost.waitFor("the answer in the open chat", () -> chat(detail).contains("好的"));
        }
    }

    /** J21: the organiser opens the party from the centre button → 我的组局 (edit, kick, invite; no apply); 踢人 lists the members but the organiser, and kicking one takes them off the party and its detail. */
    @Test
    public void kickAMember() throws Exception {
        User me = Backend.newUser("踢人局主", 0), stay = Backend.newUser("留下的", 1), go = Backend.newUser("被踢的", 1);
        int pid = party(me, "踢人局", 0, spot());
        join(stay, pid);
        join(go, pid);
        MainActivity main = AppHost.login(me);
        AppHost.tap(main.findViewById(R.id.act_main_linear_party));
        MyCreatedPartyActivity mine = AppHost.screen(MyCreatedPartyActivity.class);
        AppHost.tap(row(mine.findViewById(R.id.act_mycreateparty_recycler), R.id.item_party_recycler_txt_title, "踢人局"));
        PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.act_partydetail_linear_creator).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.act_partydetail_btn_join).getVisibility());
        assertEquals(3, heads(detail));

        AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_kick));
        KickActivity kick = AppHost.screen(KickActivity.class);
        View list = kick.findViewById(R.id.act_kick_recycler);
        assertEquals(Arrays.asList("留下的", "被踢的"), texts(list, R.id.item_act_kick_txt_name));
        AppHost.tap(row(list, R.id.item_act_kick_txt_name, "被踢的").findViewById(R.id.item_act_kick_btn_kick));
        AppHost.waitFor("the member kicked", () -> heads(detail) == 2);
        assertEquals(Arrays.asList(me.id, stay.id), members(me, pid));

        AppHost.tap(kick.findViewById(R.id.act_base_linear_left));
        AppHost.screen(PartyDetailActivity.class);
        AppHost.tap(((LinearLayout) detail.findViewById(R.id.act_partydetail_linear_members)).getChildAt(1));
        assertEquals(stay.id, AppHost.screen(HomePageActivity.class).getIntent().getIntExtra("userId", 0));
    }

    /** J24: Home → 更多 → a great party: 我要参加 joins it (报名成功, 已参加), and its count of participants rises on the list (48). */
    @Test
    public void joinAGreatParty() throws Exception {
        User me = Backend.newUser("精品参加者", 1);
        MainActivity main = AppHost.login(me);
        AppHost.tap(main.findViewById(R.id.header_frag_home_txt_more));
        JPListActivity jpList = AppHost.screen(JPListActivity.class);
        View list = jpList.findViewById(R.id.act_jplist_recycler);
        View item = row(list, R.id.item_frag_home_txt_title, null);
        String title = text(item, R.id.item_frag_home_txt_title);
        int count = Integer.parseInt(text(item, R.id.item_frag_home_txt_peoplenum));
        AppHost.tap(item);
        JPDetailActivity detail = AppHost.screen(JPDetailActivity.class);
        assertEquals(title, text(detail, R.id.act_jpdetail_txt_title));
        assertEquals("参与者（" + count + "人）", text(detail, R.id.act_jpdetail_txt_peoplenum));
        assertEquals("我要参加", text(detail, R.id.act_jpdetail_btn_join));

        AppHost.tap(detail.findViewById(R.id.act_jpdetail_btn_join));
        AppHost.waitFor("joined", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已参加", text(detail, R.id.act_jpdetail_btn_join));
        assertFalse(detail.findViewById(R.id.act_jpdetail_btn_join).isEnabled());
        assertEquals("参与者（" + (count + 1) + "人）", text(detail, R.id.act_jpdetail_txt_peoplenum));
        int pid = ((JPModel) detail.getIntent().getSerializableExtra("jpModel")).partyId;
        assertTrue(members(me, pid).contains(me.id));

        AppHost.tap(detail.findViewById(R.id.act_base_linear_left));
        AppHost.screen(JPListActivity.class);
        assertEquals(count + 1 + "", text(row(list, R.id.item_frag_home_txt_title, title), R.id.item_frag_home_txt_peoplenum));
    }

    /** Rules of the open detail: its party's group messages raise no notification and a notice about it (someone joined) reloads it (22); leaving it reloads 参与's list (51) and the party's messages notify again. */
    @Test
    public void openDetailTakesItsPartysPushes() throws Exception {
        double[] s = spot();
        at(s[0], s[1]);
        User me = Backend.newUser("开着局的局主", 0), member = Backend.newUser("说话的", 1), late = Backend.newUser("后来的", 0);
        int pid = party(me, "开着的局", 0, s);
        join(member, pid);
        try (Peer peer = new Peer(member)) {
            MainActivity main = AppHost.login(me);
            AppHost.online();
            AppHost.waitFor("my position", () -> JYYApplication.latitude == s[0]);
            AppHost.tap(main.findViewById(R.id.header_frag_home_linear_join));
            View list = AppHost.screen(JoinActivity.class).findViewById(R.id.act_join_recycler);
            AppHost.tap(row(list, R.id.item_party_recycler_txt_title, "开着的局"));
            PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
            assertEquals(2, heads(detail));
            say(peer, me, pid, "开着的局", me, "看得到吗");
            AppHost.waitFor("the message", () -> chat(detail).contains("看得到吗"));
            join(late, pid);
            AppHost.waitFor("the newcomer shown", () -> heads(detail) == 3);
            assertNull(groupNotification());

            party(late, "新开的局" + pid, 0, s);
            AppHost.tap(detail.findViewById(R.id.act_base_linear_left));
            AppHost.waitFor("the list reloaded", () -> texts(list, R.id.item_party_recycler_txt_title).contains("新开的局" + pid));
            say(peer, me, pid, "开着的局", me, "人呢");
            AppHost.waitFor("the notification", () -> groupNotification() != null
                    && "人呢".equals(groupNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        }
    }

    /** J21 from the detail: 邀请 invites a friend, who shows among the party's people (14); 编辑 opens this party and a new place shows on the detail once saved (24); 取消组局 confirmed closes the detail. */
    @Test
    public void organiserInvitesEditsAndCancels() throws Exception {
        User me = Backend.newUser("管局的", 0), friend = Backend.newUser("被邀的", 1);
        befriend(me, friend);
        int pid = party(me, "管理局", 0, spot());
        MainActivity main = AppHost.login(me);
        AppHost.tap(main.findViewById(R.id.act_main_linear_party));
        View mine = AppHost.screen(MyCreatedPartyActivity.class).findViewById(R.id.act_mycreateparty_recycler);
        AppHost.tap(row(mine, R.id.item_party_recycler_txt_title, "管理局"));
        PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
        assertEquals(1, heads(detail));

        AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_invite));
        InviteFriendActivity invite = AppHost.screen(InviteFriendActivity.class);
        ((ViewPager) invite.findViewById(R.id.act_invitefriend_vp)).setCurrentItem(1);
        View friendRow = row(invite.findViewById(R.id.frag_invitefriend_recycler), R.id.item_act_invitefriends_txt_nickname, "被邀的");
        AppHost.tap(friendRow.findViewById(R.id.item_act_invitefriends_btn_invite));
        AppHost.waitFor("the friend among the people", () -> heads(detail) == 2);
        AppHost.tap(invite.findViewById(R.id.act_base_linear_left));

        AppHost.tap(AppHost.screen(PartyDetailActivity.class).findViewById(R.id.act_partydetail_btn_edit));
        EditPartyActivity edit = AppHost.screen(EditPartyActivity.class);
        AppHost.waitFor("this party's place", () -> "管理局门口".equals(text(edit, R.id.act_editparty_txt_address)));
        AppHost.tap(edit.findViewById(R.id.act_editparty_linear_address));
        View place = row(AppHost.screen(SearchAddressActivity.class).findViewById(R.id.frag_chooseaddr_recycler), R.id.item_frag_chooseaddr_txt_place, null);
        String name = text(place, R.id.item_frag_chooseaddr_txt_place);
        AppHost.tap(place);
        AppHost.tap(AppHost.screen(EditPartyActivity.class).findViewById(R.id.act_editparty_btn_commit));
        AppHost.screen(PartyDetailActivity.class);
        AppHost.waitFor("the new place", () -> name.equals(text(detail, R.id.act_partydetail_txt_place)));

        AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_edit));
        AppHost.tap(AppHost.screen(EditPartyActivity.class).findViewById(R.id.act_editparty_btn_deleteparty));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        AppHost.screen(MyCreatedPartyActivity.class);
        assertTrue(detail.isFinishing());
        assertEquals("已取消", Backend.ok("partyController/getPartyById", "userId", me.id, "token", me.token, "partyId", pid)
                .getAsJsonObject().get("state").getAsString());
    }

    // ---------------------------------------------------------------- helpers

    static void at(double lat, double lng) {
        System.setProperty("amap.latitude", "" + lat);
        System.setProperty("amap.longitude", "" + lng);
        System.setProperty("amap.city", "深圳市");
    }

    /** A place of this test only, so that its parties are alone there. */
    static double[] spot() {
        return new double[]{25 + Math.random() * 5, 108 + Math.random() * 5};
    }

    /** A party u made through the backend, starting tomorrow at place s; its id. */
    static int party(User u, String title, int verify, double[] s) {
        return Backend.ok("partyController/addGroup", "userId", u.id, "token", u.token, "title", title, "address", title + "门口",
                "startTime", System.currentTimeMillis() / 1000 + 86400, "endTime", "", "type", 1, "lable", "1", "isVerify", verify,
                "userNum", 0, "pirces", 30, "latitude", s[0], "longitude", s[1], "shopId", "", "img", "")
                .getAsJsonObject().get("partyId").getAsInt();
    }

    static void join(User u, int pid) {
        Backend.ok("partyPeopleController/addPartyPeople", "userId", u.id, "token", u.token, "partyId", pid);
    }

    static List<Integer> members(User u, int pid) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement p : Backend.ok("partyController/getPartyById", "userId", u.id, "token", u.token, "partyId", pid)
                .getAsJsonObject().getAsJsonArray("partyPeople")) {
            if (p.getAsJsonObject().get("userId").getAsInt() != 0) ids.add(p.getAsJsonObject().get("userId").getAsInt());
        }
        return ids;
    }

    static void befriend(User a, User b) throws Exception {
        try (Peer peer = new Peer(b)) {
            Backend.ok("userFriendsController/addFriends", "userId", a.id, "token", a.token, "addUserId", b.id);
            JsonObject push = JsonParser.parseString(new String(Base64.getDecoder().decode(peer.receive().getJsondata()), "UTF-8")).getAsJsonObject();
            Backend.ok("userFriendsController/isadopt", "userId", b.id, "token", b.token, "friendsId", push.get("id").getAsInt(), "dopt", 1);
        }
    }

    /** A group message from the peer to one member, built as PartyDetailActivity builds one. */
    static void say(Peer p, User to, int pid, String title, User creator, String body) throws Exception {
        Message m = new Message();
        m.setChattype(2);
        m.setPartyid(pid);
        m.setPartyname(title);
        m.setUrl("");
        m.setCreator(creator.id);
        m.setSenderid(p.user.id);
        m.setUserId(p.user.id);
        m.setNickname(p.user.nickname);
        m.setHeadImgUrl("");
        m.setTime(System.currentTimeMillis() / 1000);
        m.setConenttype(1);
        m.setBody(body);
        p.send(to.phone, m);
    }

    /** The first message with this body that reaches the peer. */
    static Message received(Peer p, String body) throws Exception {
        Message m;
        do m = p.receive(); while (!body.equals(m.getBody()));
        return m;
    }

    static Notification groupNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0x04); // MessageFragment.NOTIFICATION_CHAT_GROUP
    }

    static int heads(PartyDetailActivity detail) {
        return ((LinearLayout) detail.findViewById(R.id.act_partydetail_linear_members)).getChildCount();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The rows of a list, all laid out. */
    static List<View> rows(View list) {
        RecyclerView rv = list instanceof PullLoadMoreRecyclerView ? ((PullLoadMoreRecyclerView) list).getRecyclerView() : (RecyclerView) list;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** The texts of view id in the rows of a list. */
    static List<String> texts(View list, int id) {
        List<String> out = new ArrayList<>();
        for (View r : rows(list)) {
            if (r.findViewById(id) != null) out.add(text(r, id));
        }
        return out;
    }

    /** The row of a list whose view id shows text (or any text if null), once there. */
    static View row(View list, int id, String text) throws Exception {
        return AppHost.waitFor("a row with " + text, () -> {
            for (View r : rows(list)) {
                TextView t = r.findViewById(id);
                if (t != null && t.length() > 0 && (text == null || text.equals(t.getText().toString()))) return r;
            }
            return null;
        });
    }

    /** The texts of the open party chat. */
    static List<String> chat(PartyDetailActivity detail) {
        return texts(detail.findViewById(R.id.act_partydetail_recycler), R.id.item_act_chat_txt_content);
    }
}
