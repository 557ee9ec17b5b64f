/*
 * Robolectric UI tests for gold and gifts, run against the backend reached through Backend. Each
 * test creates fresh users, tops up gold with recharge, then drives the screens with AppHost taps
 * and waits. sendAGift goes from a user search to the profile's gift popup and checks the refusals
 * there. It then uses a Peer logged in as the receiver to read the message the chat sends. The two
 * wealth tests share wealthWithGifts, in which a recharged giver sends two gifts by backend call
 * before the receiver logs in.
 */
package com.rennevex.ezhuanjiao.ui;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.Peer;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.User;

import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.rennevex.ezhuanjiao.AppHost.screen;
import static com.rennevex.ezhuanjiao.AppHost.tap;
import static com.rennevex.ezhuanjiao.AppHost.texts;
import static com.rennevex.ezhuanjiao.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gold and gift jobs: send a gift, my wealth and my gifts. */
@RunWith(RobolectricTestRunner.class)
public class GoldTest {
    @Rule
    public final TestRule host = AppHost.host();

    /** 送礼 on a user's profile: no gift chosen or one dearer than my gold is refused; a cheaper one is paid and the chat sends it to the user. */
    @Test
    public void sendAGift() throws Exception {
        // Only me is recharged, giving the 480 gold the popup shows; other gets no top-up, so its
        // balance after the gift is the gift alone.
        User me = Backend.newUser("送礼物", 0), other = Backend.newUser("收礼物", 1);
        recharge(me);
        // The receiver stays online through a Peer for the whole test so the gift message can be
        // read with receive; try-with-resources closes it on any exit.
        try (Peer peer = new Peer(other)) {
            MainActivity main = AppHost.login(me);
            AppHost.online();
            tap(main.findViewById(R.id.act_main_linear_message));
            tap(main.findViewById(R.id.frag_message_image_add));
            SearchFriendActivity search = screen(SearchFriendActivity.class);
            EditText edit = search.findViewById(R.id.act_searchfriend_edit_search);
            edit.setText(other.phone);
            // The search runs on the editor action, so the text is set first and the send action
            // fired after it.
            edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
            waitFor("the user found", () -> texts(search).contains("收礼物"));
            tap(search, "收礼物");
            HomePageActivity home = screen(HomePageActivity.class);
            waitFor("the profile", () -> texts(home).contains("收礼物"));
            tap(home.findViewById(R.id.act_homepage_btn_gift));
            // The popup is Robolectric's latest PopupWindow; the lambda returns the content view
            // only once the 1314金币 gift is listed, so waitFor hands back a filled gift list rather
            // than an empty popup.
            View gifts = waitFor("the gift popup", () -> {
                PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return pop != null && pop.isShowing() && !AppHost.found(pop.getContentView(), "1314金币").isEmpty() ? pop.getContentView() : null;
            });
            // Exactly one view must read 金币：480, the balance recharge bought.
            assertTrue(AppHost.found(gifts, "金币：480").size() == 1);
            tap(gifts.findViewById(R.id.pop_gifthall_txt_send));
            assertEquals("请选择一个礼物", ShadowToast.getTextOfLatestToast());
            tap(gifts, "1314金币");
            tap(gifts.findViewById(R.id.pop_gifthall_txt_send));
            // 1314 exceeds 480, so the balance check refuses before anything is paid.
            assertEquals("金币余额不足，请充值", ShadowToast.getTextOfLatestToast());
            tap(gifts, "10金币");
            tap(gifts.findViewById(R.id.pop_gifthall_txt_send));
            ChatActivity chat = screen(ChatActivity.class);
            Message gift = peer.receive();
            if (gift.getFrom().startsWith("admin@")) gift = peer.receive(); // the backend's gold notice
            assertEquals(4, gift.getConenttype());
            assertEquals("玫瑰", gift.getGiftName());
            assertEquals(10, gift.getGiftPrice());
            // 480 − 10 = 470, read from the app's in-memory user, while Backend.gold checks the
            // receiver's side on the server.
            assertEquals(470, JYYApplication.myself.gold);
            assertEquals(10, Backend.gold(other));
            // findViewById is null until the chat row is laid out, so it is tested before isShown.
            waitFor("the gift in the chat", () -> chat.findViewById(R.id.item_act_chat_linear_gift) != null && chat.findViewById(R.id.item_act_chat_linear_gift).isShown());
        }
    }

    /** Me → 我的财富 shows my gold and the gifts given to me; 我的礼物 lists them with their count. */
    @Test
    public void myWealthAndGifts() throws Exception {
        MyWealthActivity wealth = wealthWithGifts(Backend.newUser("有礼物", 1));
        assertTrue(texts(wealth).contains("金币余额: 100"));
        tap(wealth.findViewById(R.id.act_base_linear_left));
        tap(screen(MainActivity.class).findViewById(R.id.frag_me_linear_gift));
        MyGiftActivity gift = screen(MyGiftActivity.class);
        waitFor("the gifts given to me", () -> texts(gift).contains("啤酒") && texts(gift).contains("数量：2"));
    }

    /** My wealth refreshed after my session ended (the password was reset elsewhere): the refusal shows and no gift is left listed. */
    @Test
    public void myWealthRefreshRefused() throws Exception {
        User me = Backend.newUser("失效的人", 1);
        MyWealthActivity wealth = wealthWithGifts(me);
        // sendPhoneMsg answers with the check code itself, which recoverPassword needs along with
        // the new password; the reset ends the session that me.token belongs to.
        String code = Backend.ok("userController/sendPhoneMsg", "phone", me.phone).getAsString();
        Backend.ok("userController/recoverPassword", "phone", me.phone, "pwd", "newpass1", "checkCode", code);
        ((PullLoadMoreRecyclerView) wealth.findViewById(R.id.act_mywealth_recycler)).refresh();
        waitFor("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Half a second more lets the refused reply finish with the list before the 啤酒 check.
        AppHost.run(500);
        assertTrue(!texts(wealth).contains("啤酒"));
    }

    /** Me → 我的财富 of a user who was given two beers, once they show. */
    static MyWealthActivity wealthWithGifts(User me) throws Exception {
        // The giver is recharged so it can pay, and the gifts are given by backend call before me
        // logs in, so they exist when the wealth screen first loads.
        User giver = Backend.newUser("大方的人", 0);
        recharge(giver);
        // giftId 3 with giftcount 2 is what 我的礼物 shows as 啤酒 with 数量：2.
        Backend.ok("giftController/giveGift", "userId", giver.id, "token", giver.token, "touserId", me.id, "giftId", 3, "giftcount", 2);
        MainActivity main = AppHost.login(me);
        // act_main_linear_zdf is the tab MeTest.meTab opens, and 我的财富 is reached from it.
        tap(main.findViewById(R.id.act_main_linear_zdf));
        tap(main.findViewById(R.id.frag_me_linear_wealth));
        MyWealthActivity wealth = screen(MyWealthActivity.class);
        waitFor("my gifts", () -> texts(wealth).contains("啤酒"));
        return wealth;
    }

    /** 480 gold bought with ¥6, paid as the Alipay SDK reports it. */
    static void recharge(User u) {
        // getOrder returns the order as one string; the order number is cut out of it with a
        // pattern rather than parsed.
        String order = Backend.ok("payController/getOrder", "userId", u.id, "token", u.token, "account", 6).getAsString();
        // Captures the word characters after out_trade_no, a colon, a space and a quote; the space
        // must be there for the match.
        Matcher m = Pattern.compile("out_trade_no\": \"(\\w+)").matcher(order);
        // Fails here if the order text changes shape, before payFinished is called with no number.
        assertTrue(m.find());
        Backend.ok("payController/payFinished", "userId", u.id, "token", u.token, "orderNo", m.group(1), "resultStatus", "9000");
    }
}
