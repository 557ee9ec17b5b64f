/*
 * Robolectric tests drive the app's party screens against the backend. Each test makes users and
 * parties through Backend calls and logs one user in with AppHost. It then taps views by resource
 * id and waits for lists, toasts, dialogs and popups to appear. The checks cover what the screens
 * show, what the local xUtils database stores and what the backend returns. The host rule and
 * setUp give each test a device position at LAT/LNG; several tests move it to a random place of
 * their own. The static helpers at the end wrap the repeated steps: opening the creation form,
 * picking a start time and a place, finding popups and dialogs, and reading party pushes and
 * ratings.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.db.ChatBeanTable;
import com.rennevex.ezhuanjiao.db.PartyPushTable;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.views.SwipeFlingAdapterView;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.DbManager;
import org.xutils.x;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.rennevex.ezhuanjiao.AppHost.row;
import static com.rennevex.ezhuanjiao.AppHost.rows;
import static com.rennevex.ezhuanjiao.AppHost.text;
import static com.rennevex.ezhuanjiao.AppHost.texts;
import static com.rennevex.ezhuanjiao.Backend.join;
import static com.rennevex.ezhuanjiao.Backend.members;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Party jobs: browse, create, invite, answer requests and invitations, my parties, records, ratings, great parties. */
@RunWith(RobolectricTestRunner.class)
public class PartyTest {
    /**
     * Default device position set before each test, and the place where the party helper puts
     * every party it makes.
     */
    static final double LAT = 22.665245, LNG = 114.04094;

    @Rule
    public final TestRule host = AppHost.host();

    @Before
    public void setUp() {
        // Runs inside the host rule for each test, so every test starts at LAT/LNG unless it calls
        // place again.
        AppHost.place(LAT, LNG);
    }

    /** Home → 参与 lists the parties near me with their markers; filtering by type shows the nearest AA parties first, sorting by price the cheapest; a row opens the party. */
    @Test
    public void browseNearbyParties() throws Exception {
        // Math.random() is in [0, 1), so the place lies in [30, 35) by [100, 105) and is almost
        // surely unlike any other test's.
        double lat = 30 + Math.random() * 5, lng = 100 + Math.random() * 5; // a place of this test only
        AppHost.place(lat, lng);
        // The second newUser argument is 0 for the host and 1 for the browsing user; the user who
        // logs in is the one the screens act for.
        User host = Backend.newUser("附近局主", 0), me = Backend.newUser("逛局者", 1);
        // The Backend.party arguments are host, title, start, end, type, price, verify, latitude
        // and longitude; type 1 is what the AA filter keeps and type 2 what it drops. This party
        // is AA, priced 80, at my exact place.
        Backend.party(host, "近处AA局", tomorrow(), 0, 1, 80, 0, lat, lng);
        // AA, priced 0 and 0.003 degrees north, so it sorts after 近处AA局 by distance and before it
        // by price (0 < 80).
        int cheap = Backend.party(host, "稍远AA局", tomorrow(), 0, 1, 0, 0, lat + 0.003, lng);
        Backend.party(host, "附近免费局", tomorrow(), 0, 2, 0, 0, lat, lng);
        MainActivity main = AppHost.login(me);
        // The list is ordered by distance from the app's own position, so the test waits until the
        // app has taken up the placed latitude.
        AppHost.waitFor("my position", () -> JYYApplication.latitude == lat);
        tap(main, R.id.header_frag_home_linear_join);
        JoinActivity join = AppHost.screen(JoinActivity.class);
        View list = join.findViewById(R.id.act_join_recycler);
        // Waiting for a first load keeps the filter tap from racing the initial fetch.
        AppHost.waitFor("the parties", () -> rows(list).size() > 0);

        tap(join, R.id.act_join_relative_type);
        // Row 1 of the type popup is the AA choice, as the text check below confirms.
        AppHost.tap(row(popup(), 1)); // AA制
        // before() alone also passes when 稍远AA局 is absent, so its presence and the free party's
        // absence are checked separately.
        AppHost.waitFor("AA parties, the nearest first", () -> before(titles(list), "近处AA局", "稍远AA局")
                && titles(list).contains("稍远AA局") && !titles(list).contains("附近免费局"));
        assertEquals("AA制", text(join, R.id.act_join_txt_type));
        // The condition returns the marker list only when it holds one marker per row plus one for
        // me; until then it returns null and waitFor keeps trying, so marked is the accepted list.
        List<String> marked = AppHost.waitFor("a marker for each party and one for me", () -> { // mine back with the next fix
            List<String> m = new ArrayList<>();
            for (Marker k : ((MapView) join.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
                // Positions become "lat,lng" strings so they can be compared with the string built
                // from the test's own doubles.
                m.add(k.getPosition().latitude + "," + k.getPosition().longitude);
            }
            return m.size() == rows(list).size() + 1 ? m : null;
        });
        // Both 近处AA局 and my own marker sit at exactly lat,lng, so at least one marker must match
        // that string.
        assertTrue(marked.contains(lat + "," + lng));

        tap(join, R.id.act_join_relative_sort);
        // Row 2 of the sort popup is 消费由低到高.
        AppHost.tap(row(popup(), 2)); // 消费由低到高
        AppHost.waitFor("the cheapest first", () -> before(titles(list), "稍远AA局", "近处AA局"));
        assertEquals("消费由低到高", text(join, R.id.act_join_txt_sort));
        AppHost.tap(row(list, titles(list).indexOf("稍远AA局")));
        // The row found by title must open the party whose id Backend.party returned for it.
        assertEquals(cheap, opened(PartyDetailActivity.class).id);
    }

    /** Centre button → 我的组局 → "+": without a topic the form is refused; with topic, time, place, priced type and tags the party is made, kept as a group chat, and "不需要" opens it. */
    @Test
    public void createParty() throws Exception {
        User me = Backend.newUser("发起人", 0);
        MainActivity main = AppHost.login(me);
        CreatePartyActivity form = form(main);
        // Creating with an empty topic must be refused with a toast before any field is filled.
        tap(form, R.id.act_createparty_btn_create);
        assertEquals("主题不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.act_createparty_edit_topic)).setText("周末火锅局");
        Calendar start = tomorrowAt(19, 30);
        pickStart(form, start);
        // %1$tY is the four-digit year, %2$d the month from Calendar.MONTH plus one because that
        // field counts from 0, and %1$te the unpadded day. Month index 2 and day 5 thus show as
        // -3-5.
        assertEquals(String.format("%1$tY-%2$d-%1$te 19:30", start, start.get(Calendar.MONTH) + 1), text(form, R.id.act_createparty_txt_starttime));
        String place = pickPlace(form, null);
        assertEquals(place, text(form, R.id.act_createparty_txt_place));
        tap(form, R.id.act_createparty_linear_typechoose);
        // Row 0 of the type list is AA制, which asks for a price in an AlertDialog that the next
        // line picks up as the latest dialog.
        AppHost.tap(row(AppHost.screen(PartyTypeChooseActivity.class).findViewById(R.id.act_partytypechoose_recycler), 0)); // AA制
        AlertDialog price = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.act_partytypechoose_dialog_edit_price)).setText("50");
        AppHost.tap(price.getButton(Dialog.BUTTON_POSITIVE));
        // Confirming the price returns to the form; screen waits for it to be on top again.
        AppHost.screen(CreatePartyActivity.class);
        // The price typed as 50 is shown per person beside the type name.
        assertEquals("AA制 ¥50元/人", text(form, R.id.act_createparty_txt_typechoose_content));
        RecyclerView tags = form.findViewById(R.id.act_createparty_recycler_check);
        // Tags are tapped on their text views in rows 0 and 2; the stored labels below show those
        // rows are 吃饭 and 喝酒.
        AppHost.tap(row(tags, 0).findViewById(R.id.item_createparty_txt));
        AppHost.tap(row(tags, 2).findViewById(R.id.item_createparty_txt));
        // The toggle must be on, since the stored party is checked for isCheck 1.
        tap(form, R.id.act_createparty_toggle_comfirm);

        tap(form, R.id.act_createparty_btn_create);
        // 不需要 in the push popup skips inviting and opens the new party's detail screen, whose
        // intent carries the made party.
        AppHost.tap(pushPopup().findViewById(R.id.dialog_pushpeople_txt_unneed));
        MyParty made = opened(PartyDetailActivity.class);
        assertEquals("周末火锅局", made.title);
        assertEquals(place, made.addres);
        // The backend keeps the start in epoch seconds as a string; tomorrowAt zeroes seconds and
        // millis, so dividing by 1000 matches it exactly.
        assertEquals(start.getTimeInMillis() / 1000 + "", made.startTime);
        assertEquals("AA制", made.radioLable);
        assertEquals(50.0, made.price, 0);
        assertEquals("[吃饭, 喝酒]", made.CheckboxLable.toString());
        assertEquals(1, made.isCheck);
        // The party's group chat is stored locally under the party's own id.
        ChatBeanTable group = db().selector(ChatBeanTable.class).where("id", "=", made.id).findFirst();
        assertEquals("010010001", group.name);
        assertEquals("周末火锅局", group.partyname);
    }

    /**
     * After making a party, "为我推荐" with 只限女 shows nearby women only: a right swipe invites the top
     * card; on 我的好友 a friend invited already is told so.
     */
    @Test
    public void invitePeople() throws Exception {
        // A random place in [40, 45) by [105, 110), away from the other tests' areas.
        double lat = 40 + Math.random() * 5, lng = 105 + Math.random() * 5;
        AppHost.place(lat, lng);
        User me = Backend.newUser("邀请人", 0), near = Backend.newUser("近邻好友", 1), man = Backend.newUser("更近的男士", 0);
        // The friend stands 0.001 degrees north, farther than the man, who stands exactly at my
        // place; the top card is the friend only if the 只限女 filter drops the man.
        Backend.locate(near, lat + 0.001, lng);
        Backend.locate(man, lat, lng);
        // Being friends puts the neighbour on the 我的好友 tab checked at the end.
        Backend.befriend(me, near);
        MainActivity main = AppHost.login(me);
        AppHost.waitFor("my position", () -> JYYApplication.latitude == lat);
        form(main).onBackPressed(); // opened before in this process: the popup's buttons get other ids
        // Back on the list of my parties, "+" opens a fresh form.
        tap(AppHost.screen(MyCreatedPartyActivity.class), R.id.foot_act_marty_btn_add);
        CreatePartyActivity form = AppHost.screen(CreatePartyActivity.class);
        ((EditText) form.findViewById(R.id.act_createparty_edit_topic)).setText("邀约局");
        pickStart(form, tomorrowAt(20, 0));
        pickPlace(form, "酒吧");
        tap(form, R.id.act_createparty_linear_typechoose);
        // Row 1 is the free type; it asks no price, so no dialog is handled here.
        AppHost.tap(row(AppHost.screen(PartyTypeChooseActivity.class).findViewById(R.id.act_partytypechoose_recycler), 1)); // 免费: no price asked
        AppHost.screen(CreatePartyActivity.class);
        assertEquals("我买单（免费） ¥0元/人", text(form, R.id.act_createparty_txt_typechoose_content));
        tap(form, R.id.act_createparty_btn_create);
        View push = pushPopup();
        // Child 1 of the popup's radio group is 只限女.
        AppHost.tap(((RadioGroup) push.findViewById(R.id.dialog_pushpeople_rg)).getChildAt(1)); // 只限女
        AppHost.tap(push.findViewById(R.id.dialog_pushpeople_txt_need));

        InviteFriendActivity invite = AppHost.screen(InviteFriendActivity.class);
        // The invite screen holds the party just made; its id is what the backend must record the
        // invitations against.
        int pid = invite.getMyParty().id;
        SwipeFlingAdapterView cards = invite.findViewById(R.id.frag_nearpeople_frame);
        AppHost.waitFor("the cards", () -> cards.getSelectedView() != null);
        // The name is followed by "，", so the prefix check matches this nickname and not a longer
        // one that merely starts with it.
        assertTrue(text(cards.getSelectedView(), R.id.item_act_pushpeople_txt_name).startsWith(near.nickname + "，"));
        // The yes button acts like a right swipe and invites the top card.
        tap(invite, R.id.frag_nearpeople_image_yes);
        // invitedTo reads the backend's unanswered list for the neighbour, so the invitation has
        // reached the backend.
        AppHost.waitFor("the neighbour invited", () -> invitedTo(near).contains(pid));

        ((ViewPager) invite.findViewById(R.id.act_invitefriend_vp)).setCurrentItem(1);
        View friend = row(invite.findViewById(R.id.frag_invitefriend_recycler), near.nickname);
        AppHost.tap(friend.findViewById(R.id.item_act_invitefriends_btn_invite));
        // Inviting the same friend a second time must be answered by the backend's refusal toast.
        AppHost.waitFor("the answer", () -> "您已经邀请过该用户".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up again by nickname and its invited mark must now be visible.
        assertEquals(View.VISIBLE, row(invite.findViewById(R.id.frag_invitefriend_recycler), near.nickname).findViewById(R.id.item_act_invitefriends_txt_invited).getVisibility());
    }

    /** A request to join my party pops up and is agreed; a second one, closed unanswered, waits under 消息 → 组局通知, whose page refuses it. */
    @Test
    public void answerJoinRequests() throws Exception {
        User me = Backend.newUser("审核局主", 0), a = Backend.newUser("申请人甲", 1), b = Backend.newUser("申请人乙", 1);
        // verify 1 makes joining need the host's approval, so each join arrives as a request.
        int pid = party(me, "需审核的局", tomorrow(), 0, 1);
        MainActivity main = AppHost.login(me);
        AppHost.online();
        join(a, pid);
        // The dialog is found by its title text; the party topic is then checked inside it.
        Dialog ask = dialog(R.id.dialog_frag_message_txt_title, "申请加入组局");
        assertEquals("需审核的局", text(ask.getWindow().getDecorView(), R.id.dialog_frag_message_txt_topic));
        AppHost.tap(ask.getWindow().getDecorView().findViewById(R.id.dialog_frag_message_btn_agree));
        // Agreeing must both close the dialog and make the backend list a as a member.
        AppHost.waitFor("a in the party", () -> !ask.isShowing() && members(me, pid).contains(a.id));

        join(b, pid);
        // The second request is closed without an answer, which leaves one unanswered notice for
        // the badge below.
        AppHost.tap(dialog(R.id.dialog_frag_message_txt_title, "申请加入组局").getWindow().getDecorView().findViewById(R.id.dialog_frag_message_image_close));
        assertEquals("1", text(main, R.id.frag_message_txt_zuju_num));
        tap(main, R.id.act_main_linear_message);
        tap(main, R.id.frag_message_relative_partytoast);
        ZujuToastActivity toasts = AppHost.screen(ZujuToastActivity.class);
        View list = toasts.findViewById(R.id.act_zujutoast_recycler);
        // Row 1 holds the earlier request from a, marked agreed; row 0 holds b's request, still
        // open.
        assertEquals("已同意", text(row(list, 1), R.id.item_act_zujutoast_txt_agree));
        assertTrue(text(row(list, 0), R.id.item_act_zujutoast_txt_content).contains("申请人乙"));
        AppHost.tap(row(list, 0));
        ReplyZujuActivity reply = AppHost.screen(ReplyZujuActivity.class);
        AppHost.waitFor("the party", () -> "需审核的局".equals(text(reply, R.id.act_replyzuju_txt_topic)));
        tap(reply, R.id.act_replyzuju_btn_refuse);
        // The reply page shows the refusal only after the backend answers.
        AppHost.waitFor("the refusal", () -> "已拒绝".equals(text(reply, R.id.act_replyzuju_txt_result)));
        assertEquals("拒绝加入组局成功", ShadowToast.getTextOfLatestToast());
        reply.onBackPressed();
        AppHost.screen(ZujuToastActivity.class);
        // Going back, the notice list shows the refusal on b's row too.
        assertEquals("已拒绝", text(row(list, 0), R.id.item_act_zujutoast_txt_agree));
        assertFalse(members(me, pid).contains(b.id));
        // The stored push for b on this party must now hold isAgree 2, refused; the helper gives
        // -1 when no push is stored.
        assertEquals(2, isAgree(pid + "", b.id));
    }

    /** A refused invitation is kept as refused (2); answered after the party ended, an invitation ("该组局已结束") and a request ("该局已经结束", from 组局通知) are kept as ended (3). */
    @Test
    public void refusedAndEndedAnswers() throws Exception {
        User me = Backend.newUser("被邀者", 1), host = Backend.newUser("邀请局主", 0), asker = Backend.newUser("迟到申请人", 0);
        // verify 0: an ordinary party tomorrow, for an invitation only.
        int later = party(host, "下周的局", tomorrow(), 0, 0);
        MainActivity main = AppHost.login(me);
        AppHost.online();
        invite(host, later, me);
        // Invitation dialogs are found by the party topic, since their titles are the same for
        // every invitation.
        Dialog refuse = dialog(R.id.dialog_frag_message_txt_topic, "下周的局");
        assertEquals("组局邀请", text(refuse.getWindow().getDecorView(), R.id.dialog_frag_message_txt_title));
        AppHost.tap(refuse.getWindow().getDecorView().findViewById(R.id.dialog_frag_message_btn_disagree));
        // Refusing must close the dialog and store isAgree 2 locally for this party and me.
        AppHost.waitFor("the refusal kept", () -> !refuse.isShowing() && isAgree(later + "", me.id) == 2);
        // A refused invitation no longer counts as unanswered on the backend.
        assertFalse(invitedTo(me).contains(later));

        long now = System.currentTimeMillis() / 1000;
        // Started a minute ago and ending three seconds from now, so it ends while its dialog is
        // still open.
        int ending = party(host, "将散的局", now - 60, now + 3, 0);
        // Same timing but mine and needing approval, so asker's join arrives as a request to me.
        int mine = party(me, "将散的审核局", now - 60, now + 3, 1);
        invite(host, ending, me);
        join(asker, mine);
        Dialog ended = dialog(R.id.dialog_frag_message_txt_topic, "将散的局");
        // The request dialog is closed unanswered, so it waits under 组局通知 and is answered from
        // there after the end.
        AppHost.tap(dialog(R.id.dialog_frag_message_txt_topic, "将散的审核局").getWindow().getDecorView().findViewById(R.id.dialog_frag_message_image_close));
        // Both parties end at now + 3; waiting until the clock passes now + 4 makes sure both have
        // ended before answering.
        AppHost.waitFor("the end of the parties", () -> System.currentTimeMillis() / 1000 > now + 4);
        // Agreeing to an invitation after the end must store isAgree 3 and show the ended toast.
        AppHost.tap(ended.getWindow().getDecorView().findViewById(R.id.dialog_frag_message_btn_agree));
        AppHost.waitFor("the end kept", () -> !ended.isShowing() && isAgree(ending + "", me.id) == 3);
        assertEquals("该组局已结束", ShadowToast.getTextOfLatestToast());

        tap(main, R.id.frag_message_relative_partytoast);
        View list = AppHost.screen(ZujuToastActivity.class).findViewById(R.id.act_zujutoast_recycler);
        // All three notices are listed: row 1 is the late request, and rows 0 and 2 are the
        // invitations.
        assertEquals("[将散的局, 将散的审核局, 下周的局]", texts(list, R.id.item_act_zujutoast_txt_name).toString());
        // Agreeing to the request from the list must turn it to 已结束 and store isAgree 3 for asker.
        AppHost.tap(row(list, 1).findViewById(R.id.item_act_zujutoast_btn_agree));
        AppHost.waitFor("the request ended", () -> "已结束".equals(text(row(list, 1), R.id.item_act_zujutoast_txt_agree)));
        assertEquals("该局已经结束", ShadowToast.getTextOfLatestToast());
        assertEquals(3, isAgree(mine + "", asker.id));
        assertEquals("已结束", text(row(list, 0), R.id.item_act_zujutoast_txt_agree));
        assertEquals("已拒绝", text(row(list, 2), R.id.item_act_zujutoast_txt_agree));
    }

    /** The centre button lists the parties I made; with three, "+" is refused; a row opens the party. */
    @Test
    public void myCreatedParties() throws Exception {
        User me = Backend.newUser("三局主", 0);
        // Three parties an hour apart, all tomorrow; the list must show them in that order, and
        // the limit of three a day is reached.
        int[] ids = {party(me, "我的局一", tomorrow(), 0, 0), party(me, "我的局二", tomorrow() + 3600, 0, 0),
                party(me, "我的局三", tomorrow() + 7200, 0, 0)};
        MainActivity main = AppHost.login(me);
        tap(main, R.id.act_main_linear_party);
        MyCreatedPartyActivity mine = AppHost.screen(MyCreatedPartyActivity.class);
        View list = mine.findViewById(R.id.act_mycreateparty_recycler);
        AppHost.waitFor("my parties", () -> titles(list).equals(Arrays.asList("我的局一", "我的局二", "我的局三")));
        tap(mine, R.id.foot_act_marty_btn_add);
        // A fourth party is refused by toast, and the form never opens, so the list screen stays
        // on top.
        AppHost.waitFor("the refusal", () -> "您一天最多只能发起三个组局".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHost.top() instanceof MyCreatedPartyActivity);
        AppHost.tap(row(list, 1));
        // Row 1 opens the second party by start time.
        assertEquals(ids[1], opened(PartyDetailActivity.class).id);
    }

    /** 参与 → 我参加的 lists the parties I joined and, apart, those I asked to join; a refresh after my session ended says so and keeps them; a row opens the party. */
    @Test
    public void partiesIJoined() throws Exception {
        User host = Backend.newUser("参与局主", 0), me = Backend.newUser("参与者", 1);
        int joined = party(host, "已参加的局", tomorrow(), 0, 0);
        // verify 1 keeps my request waiting, so that party appears in the separate list of parties
        // not yet agreed.
        int asked = party(host, "待同意的局", tomorrow(), 0, 1);
        join(me, joined);
        join(me, asked);
        MainActivity main = AppHost.login(me);
        tap(main, R.id.header_frag_home_linear_join);
        tap(AppHost.screen(JoinActivity.class), R.id.act_join_txt_myjoinparty);
        MyJoinPartyActivity mine = AppHost.screen(MyJoinPartyActivity.class);
        View list = mine.findViewById(R.id.frag_myparty_recycler_modify);
        AppHost.waitFor("my parties", () -> titles(mine.findViewById(R.id.frag_myparty_recycler_nomodify)).equals(Arrays.asList("待同意的局"))
                && "已参加的局".equals(text(row(list, 1), R.id.item_party_recycler_txt_title)));
        assertTrue(mine.findViewById(R.id.frag_myparty_txt_modify).isShown());
        // The phone code is fetched and used to reset my password, after which my session counts
        // as ended, as the refresh below expects.
        String code = Backend.ok("userController/sendPhoneMsg", "phone", me.phone).getAsString();
        Backend.ok("userController/recoverPassword", "phone", me.phone, "pwd", me.password, "checkCode", code);
        mine.onRefresh(); // pulled down after my session ended elsewhere
        AppHost.waitFor("the answer", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed refresh the joined row is still there and still opens its party.
        AppHost.tap(row(list, 1));
        assertEquals(joined, opened(PartyDetailActivity.class).id);
    }

    /** 参与 keeps the chosen type and sort through new sorts, more pages, a pull to refresh and a return from a party. */
    @Test
    public void nearbyPartiesKeepTheirChoice() throws Exception {
        double lat = 30 + Math.random() * 5, lng = 100 + Math.random() * 5; // a place of this test only
        AppHost.place(lat, lng);
        User host = Backend.newUser("多局主", 0), me = Backend.newUser("翻页者", 1);
        List<String> mine = new ArrayList<>();
        // The i-th party stands i * 0.001 degrees north and costs 900 - i, so distance and price
        // give opposite orders. i = 0 is nearest at 900, and i = 11 is farthest at 889.
        for (int i = 0; i < 12; i++) { // AA parties, the nearer the dearer
            // Titles include my phone number, so they are unique to this run.
            mine.add("AA局" + me.phone + "-" + i);
            Backend.party(host, mine.get(i), tomorrow(), 0, 1, 900 - i, 0, lat + i * 0.001, lng);
        }
        // A free party at my exact place, used to see that the list has loaded before filtering
        // and that the AA filter drops it.
        Backend.party(host, "免费局" + me.phone, tomorrow(), 0, 2, 0, 0, lat, lng);
        MainActivity main = AppHost.login(me);
        AppHost.waitFor("my position", () -> JYYApplication.latitude == lat);
        tap(main, R.id.header_frag_home_linear_join);
        JoinActivity join = AppHost.screen(JoinActivity.class);
        PullLoadMoreRecyclerView list = join.findViewById(R.id.act_join_recycler);
        AppHost.waitFor("the parties", () -> titles(list).contains("免费局" + me.phone));
        tap(join, R.id.act_join_relative_type);
        AppHost.tap(row(popup(), 1)); // AA制
        // Pages hold ten rows: the first page under AA and nearest first is parties 0 to 9.
        AppHost.waitFor("the AA parties", () -> titles(list).equals(mine.subList(0, 10)));
        list.loadMore();
        AppHost.waitFor("the second page", () -> titles(list).size() > 10);
        tap(join, R.id.act_join_relative_sort);
        AppHost.tap(row(popup(), 2)); // 消费由低到高
        // A new sort reloads a single page. By price the ten cheapest are parties 2 to 11, so
        // party 0 (900) is no longer listed.
        AppHost.waitFor("the cheapest first", () -> titles(list).size() == 10 && !titles(list).contains(mine.get(0)));
        tap(join, R.id.act_join_relative_sort);
        AppHost.tap(row(popup(), 0)); // 离我最近
        // Returning to 离我最近 must keep the AA filter and show parties 0 to 9 again.
        AppHost.waitFor("the nearest first", () -> titles(list).equals(mine.subList(0, 10)));
        list.loadMore();
        AppHost.waitFor("the second page", () -> titles(list).size() > 10);
        // After the second page all twelve AA parties are listed in distance order, and the free
        // party is not.
        assertEquals(mine, titles(list).subList(0, 12));

        list.refresh();
        // A pull to refresh goes back to one page of ten with the type and sort kept.
        AppHost.waitFor("the first page again", () -> titles(list).size() == 10);
        assertEquals(mine.subList(0, 10), titles(list));
        list.loadMore();
        AppHost.waitFor("the second page", () -> titles(list).size() > 10);
        AppHost.tap(row(list, 0));
        opened(PartyDetailActivity.class);
        AppHost.top().finish();
        // Returning from a party must leave the list on the join screen at one page, still AA and
        // nearest first.
        AppHost.waitFor("the first page after the party", () -> AppHost.top() == join && titles(list).size() == 10);
        assertEquals(mine.subList(0, 10), titles(list));
    }

    /** Me → 聚会记录 lists my parties with ended ones last and a row opens one; from 发布动态 the same list picks a party for the post. */
    @Test
    public void partyRecords() throws Exception {
        User me = Backend.newUser("记录者", 0);
        long now = System.currentTimeMillis() / 1000;
        // Started two hours ago and ended one hour ago.
        party(me, "已散的局", now - 7200, now - 3600, 0);
        int coming = party(me, "将来的局", tomorrow(), 0, 0);
        MainActivity main = AppHost.login(me);
        tap(main, R.id.act_main_linear_zdf);
        tap(main, R.id.frag_me_linear_record);
        PartyRecordActivity records = AppHost.screen(PartyRecordActivity.class);
        View list = records.findViewById(R.id.act_myparty_recycler);
        // The coming party is listed first and the ended one last.
        AppHost.waitFor("my records", () -> titles(list).equals(Arrays.asList("将来的局", "已散的局")));
        assertEquals("已结束", text(row(list, 1), R.id.item_party_recycler_txt_state));
        AppHost.tap(row(list, 0));
        assertEquals(coming, opened(PartyDetailActivity.class).id);
        AppHost.top().finish();
        AppHost.screen(PartyRecordActivity.class);
        // Leaving the records returns to the main screen, where the discover tab's publish button
        // is tapped.
        records.onBackPressed();
        tap(AppHost.screen(MainActivity.class), R.id.act_main_linear_discover);
        tap(main, R.id.head_frag_xyx_linear_publish);
        PublishActivity publish = AppHost.screen(PublishActivity.class);
        // Choosing a party for a post opens the same records screen as a picker.
        tap(publish, R.id.act_publish_relative_chooseparty);
        View pick = AppHost.screen(PartyRecordActivity.class).findViewById(R.id.act_myparty_recycler);
        AppHost.waitFor("my parties", () -> titles(pick).size() == 2);
        // Picking row 0 returns to the post form with that party's name.
        AppHost.tap(row(pick, 0));
        AppHost.screen(PublishActivity.class);
        assertEquals("将来的局", text(publish, R.id.act_publish_txt_partyname));
    }

    /** When a party I joined ends, the organiser rating dialog pops up: without stars it asks for them, with 4 it rates; a closed one waits under Me → 待评价, whose page rates later. */
    @Test
    public void rateOrganiser() throws Exception {
        User host = Backend.newUser("被评局主", 0), me = Backend.newUser("评价人", 1);
        MainActivity main = AppHost.login(me);
        AppHost.online();
        long now = System.currentTimeMillis() / 1000;
        int first = party(host, "评星局一", now - 60, now + 2, 0);
        int second = party(host, "评星局二", now - 60, now + 2, 0);
        join(me, first);
        join(me, second);
        // This first dialog is kept open for now; its text also shows the organiser's name in
        // brackets.
        Dialog later = dialog(R.id.dialog_comment_people_txt_partyname, "评星局一(组局者:被评局主)");
        View rate = dialog(R.id.dialog_comment_people_txt_partyname, "评星局二").getWindow().getDecorView();
        // Committing with no star chosen must be refused by toast, and nothing is sent.
        AppHost.tap(rate.findViewById(R.id.dialog_comment_people_btn_commit));
        assertEquals("请选择评星数", ShadowToast.getTextOfLatestToast());
        AppHost.tap(rate.findViewById(R.id.dialog_comment_people_image_star4));
        ((EditText) rate.findViewById(R.id.dialog_comment_people_edit_content)).setText("准时开局");
        AppHost.tap(rate.findViewById(R.id.dialog_comment_people_btn_commit));
        AppHost.waitFor("the rating", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend then holds one rating for the host: party, 4 stars and the comment.
        assertEquals("[评星局二:4:准时开局]", stars(host).toString());
        // Closing the first dialog leaves that party under 待评价.
        AppHost.tap(later.getWindow().getDecorView().findViewById(R.id.dialog_comment_people_image_close));

        tap(main, R.id.act_main_linear_zdf);
        tap(main, R.id.frag_me_linear_comment);
        WaitCommentActivity waiting = AppHost.screen(WaitCommentActivity.class);
        View list = waiting.findViewById(R.id.act_waitcomment_recycler);
        assertEquals("评星局一", text(row(list, 0), R.id.item_act_waitcomment_txt_partyname));
        AppHost.tap(row(list, 0).findViewById(R.id.item_act_waitcomment_btn_evaluate));
        EvaluateCreatorActivity evaluate = AppHost.screen(EvaluateCreatorActivity.class);
        assertEquals("评星局一(组局者:被评局主)", text(evaluate, R.id.act_evaluatecreator_txt_partyname));
        // Five stars and no comment, so the stored rating reads "评星局一:5:" with an empty comment.
        tap(evaluate, R.id.act_evaluatecreator_people_image_star5);
        tap(evaluate, R.id.act_evaluatecreator_people_btn_commit);
        AppHost.screen(WaitCommentActivity.class);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Once rated, the party leaves the waiting list.
        assertEquals(0, ((PullLoadMoreRecyclerView) list).getRecyclerView().getAdapter().getItemCount());
        // The newer rating comes first in the list the stars helper returns.
        assertEquals("评星局一:5:", stars(host).get(0));
    }

    /** Me → 我的评星 lists the stars people gave my parties. */
    @Test
    public void myStarRatings() throws Exception {
        User me = Backend.newUser("明星局主", 0), guest = Backend.newUser("打分人", 1);
        int pid = party(me, "星光局", tomorrow(), 0, 0);
        join(guest, pid);
        // The rating is given straight through the backend, as guest, with 5 stars.
        Backend.ok("userController/giveStarComment", "partyId", pid, "userId", me.id, "partnerId", guest.id, "count", 5, "comment", "组织得很好");
        MainActivity main = AppHost.login(me);
        tap(main, R.id.act_main_linear_zdf);
        tap(main, R.id.frag_me_linear_star);
        View first = row(AppHost.screen(MyStarActivity.class).findViewById(R.id.act_mystar_recycler), 0);
        assertEquals("打分人", text(first, R.id.item_act_mystar_txt_name));
        assertEquals("主题：星光局", text(first, R.id.item_act_mystar_txt_partyname));
        assertEquals("组织得很好", text(first, R.id.item_act_mystar_txt_comment));
    }

    /** A party at 00:05 keeps its hour, on the form and on the backend. */
    @Test
    public void createPartyAtMidnight() throws Exception {
        User me = Backend.newUser("午夜局主", 0);
        CreatePartyActivity form = form(AppHost.login(me));
        ((EditText) form.findViewById(R.id.act_createparty_edit_topic)).setText("午夜局");
        Calendar start = tomorrowAt(0, 5);
        pickStart(form, start);
        // The hour must read 00 and keep the time on the chosen day.
        assertEquals(String.format("%1$tY-%2$d-%1$te 00:05", start, start.get(Calendar.MONTH) + 1), text(form, R.id.act_createparty_txt_starttime));
        pickPlace(form, null);
        tap(form, R.id.act_createparty_linear_typechoose);
        AppHost.tap(row(AppHost.screen(PartyTypeChooseActivity.class).findViewById(R.id.act_partytypechoose_recycler), 1)); // 免费
        AppHost.screen(CreatePartyActivity.class);
        tap(form, R.id.act_createparty_btn_create);
        // The popup is waited for only to know that the party has been made.
        pushPopup();
        // The user's first party from the backend must start at exactly the chosen second.
        assertEquals(start.getTimeInMillis() / 1000, Backend.ok("partyController/getMyPart", "userId", me.id, "token", me.token)
                .getAsJsonArray().get(0).getAsJsonObject().get("startTime").getAsLong());
    }

    /** After a keyword search, pull to refresh and load more page on through all the places nearby. */
    @Test
    public void placesPageOnAfterASearch() throws Exception {
        CreatePartyActivity form = form(AppHost.login(Backend.newUser("找地点的人", 0)));
        tap(form, R.id.act_createparty_txt_place);
        SearchAddressActivity search = AppHost.screen(SearchAddressActivity.class);
        PullLoadMoreRecyclerView list = search.findViewById(R.id.frag_chooseaddr_recycler);
        // The first nearby page holds ten places.
        AppHost.waitFor("the places nearby", () -> list.getRecyclerView().getAdapter().getItemCount() == 10);
        EditText edit = search.findViewById(R.id.frag_chooseaddr_edit_searchaddr);
        edit.setText("酒吧");
        edit.requestFocus();
        // Makes the shadow activity report the field as its current focus before the search action
        // is sent.
        shadowOf(search).setCurrentFocus(edit);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword search returns four places.
        AppHost.waitFor("the bars", () -> list.getRecyclerView().getAdapter().getItemCount() == 4);
        list.refresh();
        // Refresh goes back to the nearby places, not the keyword results, at one page of ten.
        AppHost.waitFor("page 1 nearby", () -> list.getRecyclerView().getAdapter().getItemCount() == 10);
        list.loadMore();
        // The next page adds six more, 16 in all.
        AppHost.waitFor("page 2 nearby", () -> list.getRecyclerView().getAdapter().getItemCount() == 16);
    }

    /** A request about a party the backend no longer has shows the backend's answer. */
    @Test
    public void requestOfAMissingParty() throws Exception {
        User me = Backend.newUser("无局的局主", 0);
        MainActivity main = AppHost.login(me);
        // A push built by hand for a party id the backend does not have, as if it had been
        // received.
        PartyPushTable push = new PartyPushTable();
        push.partyId = "999999999";
        push.joinUserId = "" + me.id;
        push.ChildrenTypeId = "1";
        push.msg = "申请加入组局";
        // The reply screen reads the push from its "partyPush" extra and asks the backend about
        // the party.
        AppHost.start(new android.content.Intent(main, ReplyZujuActivity.class).putExtra("partyPush", push));
        AppHost.waitFor("the answer", () -> "该组局不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** After one organiser is rated with stars, the other rating dialog still asks for stars. */
    @Test
    public void secondRatingAsksForStars() throws Exception {
        User host = Backend.newUser("两局局主", 0), me = Backend.newUser("两次评价人", 1);
        AppHost.login(me);
        AppHost.online();
        long now = System.currentTimeMillis() / 1000;
        join(me, party(host, "先评的局", now - 60, now + 2, 0));
        join(me, party(host, "后评的局", now - 60, now + 2, 0));
        View other = dialog(R.id.dialog_comment_people_txt_partyname, "先评的局").getWindow().getDecorView();
        View rate = dialog(R.id.dialog_comment_people_txt_partyname, "后评的局").getWindow().getDecorView();
        // Only the second dialog gets stars.
        AppHost.tap(rate.findViewById(R.id.dialog_comment_people_image_star4));
        AppHost.tap(rate.findViewById(R.id.dialog_comment_people_btn_commit));
        AppHost.waitFor("the rating", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first dialog must still ask for stars, so the star choice made in the other dialog
        // does not carry over.
        AppHost.tap(other.findViewById(R.id.dialog_comment_people_btn_commit));
        assertEquals("请选择评星数", ShadowToast.getTextOfLatestToast());
        // Once pending work has settled, the backend holds one rating only, so the refused commit
        // sent nothing.
        AppHost.settle();
        assertEquals(1, stars(host).size());
    }

    /** 附近的人 on the invite screen pages on as its cards are swiped away: page 3 after page 2, not page 2 again. */
    @Test
    public void nearPeoplePageOn() throws Exception {
        double lat = 45 + Math.random() * 5, lng = 115 + Math.random() * 5;
        AppHost.place(lat, lng);
        User me = Backend.newUser("翻页局主", 0);
        // 21 users stand 0.0001 * (i + 1) degrees north, so 附近0 is nearest, and their sex
        // alternates with i.
        for (int i = 0; i < 21; i++) Backend.locate(Backend.newUser("附近" + i, i % 2), lat + 0.0001 * (i + 1), lng);
        MainActivity main = AppHost.login(me);
        AppHost.waitFor("my position", () -> JYYApplication.latitude == lat);
        int pid = party(me, "翻页局", tomorrow(), 0, 0);
        // The party is read back from the backend and turned into the MyParty that the invite
        // screen takes as its extra.
        MyParty party = new com.google.gson.Gson().fromJson(Backend.ok("partyController/getPartyById", "userId", me.id, "token", me.token, "partyId", pid), MyParty.class);
        Activity invite = AppHost.start(new android.content.Intent(main, InviteFriendActivity.class).putExtra("myParty", party).putExtra("peopleType", 2));
        SwipeFlingAdapterView cards = invite.findViewById(R.id.frag_nearpeople_frame);
        for (int i = 0; i < 21; i++) {
            String name = "附近" + i + "，";
            // Each card must be the next person by distance. The "，" keeps 附近1 from matching 附近10
            // to 附近19.
            AppHost.waitFor(name, () -> cards.getSelectedView() != null && text(cards.getSelectedView(), R.id.item_act_pushpeople_txt_name).startsWith(name));
            // No swipes the card away, which makes the screen load the next page once its cards
            // run out.
            tap(invite, R.id.frag_nearpeople_image_no);
        }
    }

    // ---------------------------------------------------------------- helpers

    static long tomorrow() {
        // Epoch seconds 24 hours from now, the unit the backend uses for start and end times.
        return System.currentTimeMillis() / 1000 + 86400;
    }

    /**
     * The next calendar day in the local zone at the given hour and minute; add rolls over month
     * and year ends.
     */
    static Calendar tomorrowAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and millis are zeroed to match the minute the picker sets, so getTimeInMillis()
        // / 1000 equals the stored start.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A party that u made earlier through the backend (收费活动 at ¥10, here); its id. */
    static int party(User u, String title, long start, long end, int verify) {
        // Type 3 at price 10, placed at LAT/LNG whatever place the test moved the device to.
        return Backend.party(u, title, start, end, 3, 10, verify, LAT, LNG);
    }

    static void invite(User u, int pid, User to) {
        // Sent as u, who must be the party's host, to invite the user to.
        Backend.ok("partyController/invitationPeoPle", "userId", u.id, "token", u.token, "partyId", pid, "invitationUserId", to.id);
    }

    /** The parties u is invited to or asked to join, still unanswered. */
    static List<Integer> invitedTo(User u) {
        // The ids come from the myNotJoinList array of the joinParty answer for u.
        List<Integer> ids = new ArrayList<>();
        for (JsonElement p : Backend.ok("partyController/joinParty", "userId", u.id, "token", u.token)
                .getAsJsonObject().getAsJsonArray("myNotJoinList")) ids.add(p.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    /** "party:stars:comment" of each rating u got, newest first. */
    static List<String> stars(User u) {
        List<String> out = new ArrayList<>();
        // Counts are read as ints and comments as strings, so a rating without a comment shows as
        // an empty last field.
        for (JsonElement e : Backend.ok("userController/getMyStar", "userId", u.id).getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            out.add(s.get("partyname").getAsString() + ":" + s.get("count").getAsInt() + ":" + s.get("comment").getAsString());
        }
        return out;
    }

    static DbManager db() {
        // The app's local database, opened with the same configuration the app uses.
        return x.getDb(DBUtils.getDaoConfig(RuntimeEnvironment.getApplication()));
    }

    /** isAgree of the stored party push about party pid and user joinUserId. */
    static int isAgree(String pid, int joinUserId) throws Exception {
        // Matches on both party id and joining user, each as a string; gives -1 when no such push
        // is stored.
        PartyPushTable t = db().selector(PartyPushTable.class).where("partyId", "=", pid).and("joinUserId", "=", joinUserId + "").findFirst();
        return t == null ? -1 : t.isAgree;
    }

    /** The party a screen of this type was opened with. */
    static MyParty opened(Class<? extends Activity> type) throws Exception {
        // Waits for the screen, then reads the party from its "myParty" extra.
        return (MyParty) AppHost.screen(type).getIntent().getSerializableExtra("myParty");
    }

    static void tap(Activity a, int id) {
        AppHost.tap(a.findViewById(id));
    }

    static List<String> titles(View list) {
        return texts(list, R.id.item_party_recycler_txt_title);
    }

    /** a is listed, before b if b is. */
    static boolean before(List<String> titles, String a, String b) {
        // True when a is listed and b is either missing or listed after a.
        return titles.contains(a) && (!titles.contains(b) || titles.indexOf(a) < titles.indexOf(b));
    }

    /** The list of the popup menu shown last. */
    static View popup() throws Exception {
        // Waits until a popup window has been shown and returns the sort list inside the latest
        // one.
        PopupWindow p = AppHost.waitFor("the popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        return p.getContentView().findViewById(R.id.pop_nearpaty_sort_recycler);
    }

    /** CreatePartyActivity's "push to people" popup, once the party is made. */
    static View pushPopup() throws Exception {
        // Only a showing popup that holds the "need" button counts, so earlier popups do not end
        // the wait.
        return AppHost.waitFor("the party made", () -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView().findViewById(R.id.dialog_pushpeople_txt_need) != null ? p.getContentView() : null;
        });
    }

    /** The dialog showing text in view id, once shown. */
    static Dialog dialog(int id, String text) throws Exception {
        return AppHost.waitFor("a dialog with " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Hidden dialogs are skipped, and the text only has to be contained in the view's
                // text.
                View v = d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
                if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return d;
            }
            return null;
        });
    }

    /** The form, opened from the centre button → 我的组局 → "+". */
    static CreatePartyActivity form(MainActivity main) throws Exception {
        tap(main, R.id.act_main_linear_party);
        MyCreatedPartyActivity mine = AppHost.screen(MyCreatedPartyActivity.class);
        // Waits for the empty-list text, so this helper expects a user with no parties yet.
        AppHost.waitFor("my parties", () -> mine.findViewById(R.id.act_mycreateparty_txt_null).isShown());
        rows(mine.findViewById(R.id.act_mycreateparty_recycler));
        tap(mine, R.id.foot_act_marty_btn_add);
        return AppHost.screen(CreatePartyActivity.class);
    }

    static void pickStart(CreatePartyActivity form, Calendar when) throws Exception {
        tap(form, R.id.act_createparty_linear_starttime);
        ViewGroup picker = AppHost.waitFor("the picker", () -> {
            // The date and time picker is a DialogFragment found by its tag; null until it is
            // shown.
            DialogFragment f = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER");
            return f == null ? null : (ViewGroup) f.getView();
        });
        // DatePicker and Calendar both count months from 0, so the month is passed on unchanged.
        AppHost.find(picker, DatePicker.class).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = AppHost.find(picker, TimePicker.class);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        // The picker is confirmed by tapping the view that reads 确定.
        AppHost.tap(picker, "确定");
    }

    /** Picks the first place nearby, or the first found by keyword; its name. */
    static String pickPlace(CreatePartyActivity form, String keyword) throws Exception {
        tap(form, R.id.act_createparty_txt_place);
        SearchAddressActivity search = AppHost.screen(SearchAddressActivity.class);
        View list = search.findViewById(R.id.frag_chooseaddr_recycler);
        // With a keyword the search action replaces the nearby list before row 0 is read.
        if (keyword != null) {
            EditText edit = search.findViewById(R.id.frag_chooseaddr_edit_searchaddr);
            edit.setText(keyword);
            edit.requestFocus();
            shadowOf(search).setCurrentFocus(edit);
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // The name is read before the tap, since picking the place closes the search screen.
        String name = text(row(list, 0), R.id.item_frag_chooseaddr_txt_place);
        AppHost.tap(row(list, 0));
        AppHost.screen(CreatePartyActivity.class);
        return name;
    }
}
