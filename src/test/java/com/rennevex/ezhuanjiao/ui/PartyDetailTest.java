/*
 * UI tests of the party detail screen and the screens it opens, each built on parties made by
 * backend call through the party helper. A party sits at a random spot from spot, and the app is
 * placed there when a test needs the nearby list to show it; members are added with Backend.join
 * before login. Messages travel through Peer objects: say builds a group message for a peer to
 * send, and receive reads what the app sent. The tests check the detail's views (heads, chat,
 * button texts) and toasts against the backend's member lists or party state.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.Peer;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.JPModel;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.utils.JsonUtils;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Arrays;
import java.util.List;

import static com.rennevex.ezhuanjiao.AppHost.row;
import static com.rennevex.ezhuanjiao.AppHost.text;
import static com.rennevex.ezhuanjiao.AppHost.texts;
import static com.rennevex.ezhuanjiao.Backend.join;
import static com.rennevex.ezhuanjiao.Backend.members;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The party detail screens: view and apply, exit, group chat, the organiser's kick, edit, invite and cancel, great parties. */
@RunWith(RobolectricTestRunner.class)
public class PartyDetailTest {
    @Rule
    public final TestRule host = AppHost.host();

    @Before
    public void setUp() {
        // A default position for every test; tests that need their party nearby place the app at
        // its spot instead.
        AppHost.place(22.665245, 114.04094);
    }

    /** Home → 参与 → a party nearby: the detail shows it with 申请加入 and no chat; applying reaches the organiser as a request; applying again is refused. */
    @Test
    public void viewAPartyAndApply() throws Exception {
        // A spot of this test's own, where the app is placed before login so the nearby list is
        // read at the party's place.
        double[] s = spot();
        AppHost.place(s[0], s[1]);
        User host = Backend.newUser("审核局主", 0), me = Backend.newUser("申请人", 1);
        // Made with verify set to 1; applying then yields a request to the organiser instead of a
        // membership.
        int pid = party(host, "要审核的局", 1, s);
        // The organiser is online through a Peer so the request can be read from it; it is closed
        // on any exit.
        try (Peer organiser = new Peer(host)) {
            MainActivity main = AppHost.login(me);
            // Exact equality with s[0]: the nearby list is opened only once the app holds this
            // test's position.
            AppHost.waitFor("my position", () -> JYYApplication.latitude == s[0]);
            AppHost.tap(main.findViewById(R.id.header_frag_home_linear_join));
            JoinActivity join = AppHost.screen(JoinActivity.class);
            AppHost.tap(row(join.findViewById(R.id.act_join_recycler), "要审核的局"));
            PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
            assertEquals("要审核的局", text(detail, R.id.act_partydetail_txt_title));
            // The place text is the title followed by 门口, as every test here expects of the party
            // helper.
            assertEquals("要审核的局门口", text(detail, R.id.act_partydetail_txt_place));
            assertEquals("发起人：审核局主", text(detail, R.id.act_partydetail_txt_creator));
            assertEquals("申请加入", text(detail, R.id.act_partydetail_btn_join));
            // A non-member sees neither the chat input nor the organiser's panel.
            assertEquals(View.GONE, detail.findViewById(R.id.act_partydetail_linear_input).getVisibility());
            assertEquals(View.GONE, detail.findViewById(R.id.act_partydetail_linear_creator).getVisibility());

            AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_join));
            AppHost.waitFor("the application sent", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
            // The request's jsondata is parsed, and its ids arrive as strings, hence the + "" on
            // the expected side.
            JsonObject ask = Backend.json(organiser.receive().getJsondata());
            assertEquals(pid + "", ask.get("partyId").getAsString());
            assertEquals(me.id + "", ask.get("joinUserId").getAsString());

            // A second tap is refused, and the button still offers to apply.
            AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_join));
            AppHost.waitFor("the refusal", () -> "你已经申请过了，请等待组局者同意".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("申请加入", text(detail, R.id.act_partydetail_btn_join));
        }
    }

    /** A member opens the party from 参与 → 我参加的: 退出组局 leaves it, the chat and the member go, and the button offers to apply again. */
    @Test
    public void exitAParty() throws Exception {
        User host = Backend.newUser("退出局主", 0), me = Backend.newUser("要走的成员", 1);
        // The party is made with verify 0 and the member joins by backend call, so me is already
        // in the party when the detail opens.
        int pid = party(host, "要退出的局", 0, spot());
        join(me, pid);
        MainActivity main = AppHost.login(me);
        AppHost.tap(main.findViewById(R.id.header_frag_home_linear_join));
        AppHost.tap(AppHost.screen(JoinActivity.class).findViewById(R.id.act_join_txt_myjoinparty));
        MyJoinPartyActivity joined = AppHost.screen(MyJoinPartyActivity.class);
        // Opened from the list of parties me has joined rather than from the nearby list.
        AppHost.tap(row(joined.findViewById(R.id.frag_myparty_recycler_modify), "要退出的局"));
        PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
        assertEquals("退出组局", text(detail, R.id.act_partydetail_btn_join));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.act_partydetail_linear_input).getVisibility());
        // Two heads: the organiser and me.
        assertEquals(2, heads(detail));

        AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_join));
        // The label turning back to 申请加入 marks the exit as finished.
        AppHost.waitFor("the party left", () -> "申请加入".equals(text(detail, R.id.act_partydetail_btn_join)));
        assertEquals("已退出组局", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.act_partydetail_linear_input).getVisibility());
        assertEquals(1, heads(detail));
        // The server keeps only the organiser.
        assertEquals(Arrays.asList(host.id), members(host, pid));
    }

    /** A member's group message shows under 消息 as the party's conversation, which opens the party chat; an empty message is refused; mine reaches the other members with the party's fields; theirs shows in the open chat. */
    @Test
    public void groupChat() throws Exception {
        // me reads and other speaks through the peer; the host never logs in.
        User host = Backend.newUser("群主", 0), me = Backend.newUser("群员甲", 1), other = Backend.newUser("群员乙", 0);
        int pid = party(host, "群聊局", 0, spot());
        join(me, pid);
        join(other, pid);
        try (Peer peer = new Peer(other)) {
            MainActivity main = AppHost.login(me);
            // AppHost.online is called before say, so the app is connected when the message is
            // sent.
            AppHost.online();
            say(peer, me, pid, "群聊局", host, "今晚几点到");
            AppHost.tap(main.findViewById(R.id.act_main_linear_message));
            // The conversation row is found by the party's title.
            AppHost.tap(row(main.findViewById(R.id.frag_message_recycler), "群聊局"));
            PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
            assertEquals("群聊局", text(detail, R.id.act_partydetail_txt_title));
            assertTrue(chat(detail).contains("今晚几点到"));

            // Sending with the field empty is refused.
            AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_send));
            assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
            ((EditText) detail.findViewById(R.id.act_partydetail_edit_content)).setText("八点见");
            AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_send));
            Message m;
            // Reads messages until the one with this body arrives, skipping any others that reach
            // the peer first.
            do m = peer.receive(); while (!"八点见".equals(m.getBody()));
            // The app's message carries chattype 2 and the party's id, name and creator, as say
            // builds one, plus my id and nickname as the sender.
            assertEquals(2, m.getChattype());
            assertEquals(pid, m.getPartyid());
            assertEquals("群聊局", m.getPartyname());
            assertEquals(host.id, m.getCreator());
            assertEquals(me.id, m.getSenderid());
            assertEquals("群员甲", m.getNickname());
            assertTrue(chat(detail).contains("八点见"));

            // A second message while the chat is open must show in it without reopening.
            say(peer, me, pid, "群聊局", host, "好的");
            AppHost.waitFor("the answer in the open chat", () -> chat(detail).contains("好的"));
        }
    }

    /** The organiser opens the party from the centre button → 我的组局 (edit, kick, invite; no apply); 踢人 lists the members but the organiser, and kicking one shows them kicked there and takes them off the party and its detail. */
    @Test
    public void kickAMember() throws Exception {
        User me = Backend.newUser("踢人局主", 0), stay = Backend.newUser("留下的", 1), go = Backend.newUser("被踢的", 1);
        int pid = party(me, "踢人局", 0, spot());
        join(stay, pid);
        join(go, pid);
        MainActivity main = AppHost.login(me);
        // The centre button leads to the parties me created.
        AppHost.tap(main.findViewById(R.id.act_main_linear_party));
        MyCreatedPartyActivity mine = AppHost.screen(MyCreatedPartyActivity.class);
        AppHost.tap(row(mine.findViewById(R.id.act_mycreateparty_recycler), "踢人局"));
        PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
        // The organiser sees the creator panel and no join button; the three heads are me and the
        // two members.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.act_partydetail_linear_creator).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.act_partydetail_btn_join).getVisibility());
        assertEquals(3, heads(detail));

        AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_kick));
        KickActivity kick = AppHost.screen(KickActivity.class);
        View list = kick.findViewById(R.id.act_kick_recycler);
        // The kick list leaves out the organiser and keeps the members in join order.
        assertEquals(Arrays.asList("留下的", "被踢的"), texts(list, R.id.item_act_kick_txt_name));
        AppHost.tap(row(list, "被踢的").findViewById(R.id.item_act_kick_btn_kick));
        // The detail behind the kick list drops to two heads.
        AppHost.waitFor("the member kicked", () -> heads(detail) == 2);
        assertEquals(Arrays.asList(me.id, stay.id), members(me, pid));
        // The kicked row stays listed, its kick button replaced by the kicked label.
        AppHost.waitFor("the member shown kicked", () -> row(list, "被踢的").findViewById(R.id.item_act_kick_txt_kicked).isShown()
                && !row(list, "被踢的").findViewById(R.id.item_act_kick_btn_kick).isShown());

        AppHost.tap(kick.findViewById(R.id.act_base_linear_left));
        AppHost.screen(PartyDetailActivity.class);
        // Child 1 must open stay's profile, matching the server's order of me, then stay.
        AppHost.tap(((LinearLayout) detail.findViewById(R.id.act_partydetail_linear_members)).getChildAt(1));
        assertEquals(stay.id, AppHost.screen(HomePageActivity.class).getIntent().getIntExtra("userId", 0));
    }

    /**
     * Home → 更多 lists the great parties as the backend has them; the first opens its detail, where 我要参加 joins
     * it (报名成功, 已参加), and its count of participants rises on the list.
     */
    @Test
    public void joinAGreatParty() throws Exception {
        User me = Backend.newUser("精品参加者", 1);
        // The backend's first page of 10 great parties is what the list must show first.
        JsonArray great = Backend.ok("partyController/getAllGreatParty", "userId", me.id, "token", me.token, "pageIndex", 1, "pageSize", 10).getAsJsonArray();
        MainActivity main = AppHost.login(me);
        AppHost.tap(main.findViewById(R.id.header_frag_home_txt_more));
        JPListActivity jpList = AppHost.screen(JPListActivity.class);
        View list = jpList.findViewById(R.id.act_jplist_recycler);
        View item = row(list, 0);
        String title = text(item, R.id.item_frag_home_txt_title);
        assertEquals(great.get(0).getAsJsonObject().get("partyName").getAsString(), title);
        // At least three titles must be listed.
        assertTrue(texts(list, R.id.item_frag_home_txt_title).size() >= 3);
        // The participant count as shown, e.g. 7, which must become 8 after joining.
        int count = Integer.parseInt(text(item, R.id.item_frag_home_txt_peoplenum));
        AppHost.tap(item);
        JPDetailActivity detail = AppHost.screen(JPDetailActivity.class);
        assertEquals(title, text(detail, R.id.act_jpdetail_txt_title));
        assertEquals("参与者（" + count + "人）", text(detail, R.id.act_jpdetail_txt_peoplenum));
        assertEquals("我要参加", text(detail, R.id.act_jpdetail_btn_join));

        AppHost.tap(detail.findViewById(R.id.act_jpdetail_btn_join));
        AppHost.waitFor("joined", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已参加", text(detail, R.id.act_jpdetail_btn_join));
        // Once joined, the button is disabled.
        assertFalse(detail.findViewById(R.id.act_jpdetail_btn_join).isEnabled());
        assertEquals("参与者（" + (count + 1) + "人）", text(detail, R.id.act_jpdetail_txt_peoplenum));
        // jp.id is the great party's id, and jp.partyId is the party whose members me has joined.
        JPModel jp = (JPModel) detail.getIntent().getSerializableExtra("jpModel");
        assertEquals(great.get(0).getAsJsonObject().get("id").getAsInt(), jp.id);
        assertTrue(members(me, jp.partyId).contains(me.id));

        AppHost.tap(detail.findViewById(R.id.act_base_linear_left));
        AppHost.screen(JPListActivity.class);
        // count + 1 + "" adds before it concatenates, e.g. 7 gives "8".
        assertEquals(count + 1 + "", text(row(list, title), R.id.item_frag_home_txt_peoplenum));
    }

    /** Rules of the open detail: its party's group messages raise no notification and a notice about it (someone joined) reloads it; leaving it reloads 参与's list and the party's messages notify again. */
    @Test
    public void openDetailTakesItsPartysPushes() throws Exception {
        double[] s = spot();
        // The app is placed at the party's spot so the 参与 list shows it.
        AppHost.place(s[0], s[1]);
        User me = Backend.newUser("开着局的局主", 0), member = Backend.newUser("说话的", 1), late = Backend.newUser("后来的", 0);
        int pid = party(me, "开着的局", 0, s);
        join(member, pid);
        try (Peer peer = new Peer(member)) {
            MainActivity main = AppHost.login(me);
            AppHost.online();
            AppHost.waitFor("my position", () -> JYYApplication.latitude == s[0]);
            AppHost.tap(main.findViewById(R.id.header_frag_home_linear_join));
            View list = AppHost.screen(JoinActivity.class).findViewById(R.id.act_join_recycler);
            AppHost.tap(row(list, "开着的局"));
            PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
            assertEquals(2, heads(detail));
            // member's peer sends the group message to me, the organiser, who has that party's
            // detail open.
            say(peer, me, pid, "开着的局", me, "看得到吗");
            AppHost.waitFor("the message", () -> chat(detail).contains("看得到吗"));
            // A join by backend call while the detail is open must reload its heads to 3.
            join(late, pid);
            AppHost.waitFor("the newcomer shown", () -> heads(detail) == 3);
            // While the detail is open, no notification with id 4 has been raised for that party's
            // messages.
            assertNull(AppHost.notifications().getNotification(4));

            // A new party at the same spot, titled with pid so it is unique, appears only if
            // leaving the detail reloads the 参与 list.
            party(late, "新开的局" + pid, 0, s);
            AppHost.tap(detail.findViewById(R.id.act_base_linear_left));
            AppHost.waitFor("the list reloaded", () -> texts(list, R.id.item_party_recycler_txt_title).contains("新开的局" + pid));
            say(peer, me, pid, "开着的局", me, "人呢");
            // With the detail closed, a message of the same party must raise notification 4, its
            // text the message body.
            AppHost.waitFor("the notification", () -> AppHost.notifications().getNotification(4) != null
                    && "人呢".equals(AppHost.notifications().getNotification(4).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        }
    }

    /** From the detail: 邀请 invites a friend, who shows among the party's people; 编辑 opens this party and a new place shows on the detail once saved; 取消组局 confirmed closes the detail. */
    @Test
    public void organiserInvitesEditsAndCancels() throws Exception {
        User me = Backend.newUser("管局的", 0), friend = Backend.newUser("被邀的", 1);
        // The invite list offers friends, so the two are made friends first.
        Backend.befriend(me, friend);
        int pid = party(me, "管理局", 0, spot());
        MainActivity main = AppHost.login(me);
        AppHost.tap(main.findViewById(R.id.act_main_linear_party));
        View mine = AppHost.screen(MyCreatedPartyActivity.class).findViewById(R.id.act_mycreateparty_recycler);
        AppHost.tap(row(mine, "管理局"));
        PartyDetailActivity detail = AppHost.screen(PartyDetailActivity.class);
        // Only the organiser is shown before the invite.
        assertEquals(1, heads(detail));

        AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_invite));
        InviteFriendActivity invite = AppHost.screen(InviteFriendActivity.class);
        ((ViewPager) invite.findViewById(R.id.act_invitefriend_vp)).setCurrentItem(1);
        View friendRow = row(invite.findViewById(R.id.frag_invitefriend_recycler), "被邀的");
        AppHost.tap(friendRow.findViewById(R.id.item_act_invitefriends_btn_invite));
        // The detail behind the invite screen gains the friend as a second head.
        AppHost.waitFor("the friend among the people", () -> heads(detail) == 2);
        AppHost.tap(invite.findViewById(R.id.act_base_linear_left));

        AppHost.tap(AppHost.screen(PartyDetailActivity.class).findViewById(R.id.act_partydetail_btn_edit));
        EditPartyActivity edit = AppHost.screen(EditPartyActivity.class);
        // The edit screen loads the party first; its address must read the title followed by 门口
        // before it is changed.
        AppHost.waitFor("this party's place", () -> "管理局门口".equals(text(edit, R.id.act_editparty_txt_address)));
        AppHost.tap(edit.findViewById(R.id.act_editparty_linear_address));
        // The first search result is picked, and its name is what the detail must show after
        // saving.
        View place = row(AppHost.screen(SearchAddressActivity.class).findViewById(R.id.frag_chooseaddr_recycler), 0);
        String name = text(place, R.id.item_frag_chooseaddr_txt_place);
        AppHost.tap(place);
        AppHost.tap(AppHost.screen(EditPartyActivity.class).findViewById(R.id.act_editparty_btn_commit));
        AppHost.screen(PartyDetailActivity.class);
        AppHost.waitFor("the new place", () -> name.equals(text(detail, R.id.act_partydetail_txt_place)));

        AppHost.tap(detail.findViewById(R.id.act_partydetail_btn_edit));
        // 取消组局 is found on the edit screen behind 编辑.
        AppHost.tap(AppHost.screen(EditPartyActivity.class).findViewById(R.id.act_editparty_btn_deleteparty));
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // 确定
        AppHost.screen(MyCreatedPartyActivity.class);
        // Confirming returns to the created list and finishes the detail, and the server marks the
        // party 已取消.
        assertTrue(detail.isFinishing());
        assertEquals("已取消", Backend.ok("partyController/getPartyById", "userId", me.id, "token", me.token, "partyId", pid)
                .getAsJsonObject().get("state").getAsString());
    }

    /** An edit the backend refuses (the end before the start) shows its reason and the edit stays open. */
    @Test
    public void refusedEditStaysOpen() throws Exception {
        User me = Backend.newUser("改时间的", 0);
        int pid = party(me, "改时间局", 0, spot());
        // The edit screen is opened directly by an intent carrying partyId, on top of the
        // logged-in main screen.
        EditPartyActivity edit = (EditPartyActivity) AppHost.start(new Intent(AppHost.login(me), EditPartyActivity.class).putExtra("partyId", pid));
        AppHost.waitFor("this party's place", () -> "改时间局门口".equals(text(edit, R.id.act_editparty_txt_address)));
        AppHost.tap(edit.findViewById(R.id.act_editparty_txt_end));
        // The date and time picker is a DialogFragment tagged SUBLIME_PICKER; waitFor returns its
        // view once it exists.
        ViewGroup picker = AppHost.waitFor("the picker", () -> {
            DialogFragment f = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER");
            return f == null ? null : (ViewGroup) f.getView();
        });
        // The party starts a day from now, so an end today at hour 0 falls before the start, e.g.
        // a start tomorrow at 15:00 against an end today at 00:xx.
        Calendar now = Calendar.getInstance();
        AppHost.find(picker, DatePicker.class).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        AppHost.find(picker, TimePicker.class).setHour(0);
        AppHost.tap(picker, "确定");
        AppHost.tap(edit.findViewById(R.id.act_editparty_btn_commit));
        AppHost.waitFor("the refusal", () -> "结束时间要晚于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        // The refused edit leaves the screen open.
        assertFalse(edit.isFinishing());
    }

    /** A place of this test only, so that its parties are alone there. */
    static double[] spot() {
        // Latitude in [25, 30) and longitude in [108, 113), e.g. 27.5 and 110.2, so two tests
        // rarely share a spot.
        return new double[]{25 + Math.random() * 5, 108 + Math.random() * 5};
    }

    /** A party u made, starting tomorrow at place s (AA制 at ¥30); its id. */
    static int party(User u, String title, int verify, double[] s) {
        // The start is in seconds: now / 1000 + 86400, one day on; verify and the spot's latitude
        // and longitude are passed through.
        return Backend.party(u, title, System.currentTimeMillis() / 1000 + 86400, 0, 1, 30, verify, s[0], s[1]);
    }

    /** A group message from the peer to one member, built as PartyDetailActivity builds one. */
    static void say(Peer p, User to, int pid, String title, User creator, String body) throws Exception {
        // Time is in seconds, like the party start, and the url and head image are left empty.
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
        // Sent to the member addressed by phone number.
        p.send(to.phone, m);
    }

    static int heads(PartyDetailActivity detail) {
        // One child per person in the members row, organiser included, since a party with no
        // members counts 1.
        return ((LinearLayout) detail.findViewById(R.id.act_partydetail_linear_members)).getChildCount();
    }

    /** The texts of the open party chat. */
    static List<String> chat(PartyDetailActivity detail) {
        // The content texts of the chat rows, in list order.
        return texts(detail.findViewById(R.id.act_partydetail_recycler), R.id.item_act_chat_txt_content);
    }
}
