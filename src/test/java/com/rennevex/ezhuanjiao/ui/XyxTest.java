/*
 * Robolectric tests of the XYX photo-post feed. Each test seeds posts, likes, comments and parties
 * straight through Backend as each user, logs in with AppHost and opens the tab through xyxTab,
 * then drives the views. Results are checked both on screen and in the backend's record through
 * show. Post contents end with a tag, the logged-in user's phone, so feed keeps only this test's
 * posts from the shared feed. Later steps keep using the tab view they got at the start, which is
 * why several of them first wait for MainActivity to be back on top.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.app.Notification;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.rennevex.ezhuanjiao.AppHost.notifications;
import static com.rennevex.ezhuanjiao.AppHost.row;
import static com.rennevex.ezhuanjiao.AppHost.rows;
import static com.rennevex.ezhuanjiao.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** XYX (photo posts) jobs: browse, publish, like and comment, post notifications, gold notices. */
@RunWith(RobolectricTestRunner.class)
public class XyxTest {
    @Rule
    public final TestRule host = AppHost.host();

    /** The feed shows everyone's posts; 仅好友 keeps my friends' and mine, 自己 only mine. */
    @Test
    public void browseFeedByFilter() throws Exception {
        User me = Backend.newUser("秀者", 0), friend = Backend.newUser("好友", 1), other = Backend.newUser("路人", 0);
        Backend.befriend(me, friend);
        // The tag ties every post of this test to one user's phone, so feed can ignore any other
        // posts in the feed.
        String tag = me.phone;
        post(me, "我的" + tag);
        post(friend, "好友的" + tag);
        post(other, "路人的" + tag);
        View xyx = xyxTab(AppHost.login(me));
        // Three posts means all three users' posts are shown; their order is not checked here.
        AppHost.waitFor("the whole feed", () -> feed(xyx, tag).size() == 3);
        filter(xyx, R.id.pop_frag_xyx_txt_friends);
        // Top first, the friend's later post sits above mine and the stranger's post is gone.
        AppHost.waitFor("my friends' feed", () -> feed(xyx, tag).equals(Arrays.asList("好友的" + tag, "我的" + tag)));
        // The filter label switches to the chosen option.
        assertEquals("仅好友", text(xyx, R.id.frag_xyx_txt_shuaixuan));
        filter(xyx, R.id.pop_frag_xyx_txt_self);
        AppHost.waitFor("my own feed", () -> feed(xyx, tag).equals(Arrays.asList("我的" + tag)));
    }

    /** Publishing needs words or a picture; a picture from the gallery is uploaded, the post published, the feed shows it. */
    @Test
    public void publishPhotoPost() throws Exception {
        User me = Backend.newUser("发布者", 1);
        File png = AppHost.picture("xyx" + me.phone);
        View xyx = xyxTab(AppHost.login(me));
        // The recycler's first row is the header that holds the publish button, so posts start at
        // row 1.
        rows(xyx.findViewById(R.id.frag_xyx_recycler)).get(0).findViewById(R.id.head_frag_xyx_linear_publish).performClick();
        PublishActivity publish = AppHost.screen(PublishActivity.class);
        // The top bar's right button publishes. With neither text nor picture it only raises the
        // toast.
        publish.findViewById(R.id.act_base_txt_right).performClick();
        assertEquals("秀一秀内容或图片不能同时为空", ShadowToast.getTextOfLatestToast());

        View photos = publish.findViewById(R.id.act_publish_recycler_photo);
        rows(photos).get(0).performClick();
        AppHost.pick(png);
        // Publish must be on top again, so the gallery has closed, and the grid must have grown
        // from one row to two.
        AppHost.waitFor("the uploaded picture", () -> AppHost.top() == publish && rows(photos).size() == 2);
        ((EditText) publish.findViewById(R.id.act_publish_edit_content)).setText("晒图" + me.phone);
        publish.findViewById(R.id.act_base_txt_right).performClick();
        // Both conditions are needed, because the feed view is the one taken before publishing and
        // it only matters once MainActivity is back.
        AppHost.waitFor("the feed with my post", () -> AppHost.top() instanceof MainActivity && feed(xyx, me.phone).equals(Arrays.asList("晒图" + me.phone)));
        // Row 1 is the first post under the header, here my new post.
        assertEquals(View.VISIBLE, rows(xyx.findViewById(R.id.frag_xyx_recycler)).get(1).findViewById(R.id.item_frag_xyx_recycler).getVisibility());
    }

    /**
     * Like a post in the feed and unlike it in its detail; comment on it, with an empty comment refused;
     * reply to a comment; comment on my own post opened from its comment icon, counted on its row; delete my own post.
     */
    @Test
    public void likeCommentAndDelete() throws Exception {
        User me = Backend.newUser("点赞者", 0), him = Backend.newUser("楼主", 1);
        String tag = me.phone;
        post(me, "我的" + tag);
        int his = post(him, "他的" + tag);
        // A top-level comment from the author, sent with fuId 0. My reply later carries this
        // comment's id as its fuId.
        Backend.ok("showCommentController/addShowComment", "userId", him.id, "token", him.token, "showId", his, "fuId", 0, "content", "沙发");
        View xyx = xyxTab(AppHost.login(me));
        AppHost.waitFor("the feed", () -> feed(xyx, tag).size() == 2);
        item(xyx, "他的" + tag).findViewById(R.id.item_frag_xyx_image_zan).performClick();
        // "solid 1" means the filled heart and one like, mine.
        AppHost.waitFor("my like", () -> hearts(item(xyx, "他的" + tag), R.id.item_frag_xyx_image_zan, R.id.item_frag_xyx_txt_zan).equals("solid 1"));
        assertEquals(me.id, show(him, his).getAsJsonArray("likedList").get(0).getAsJsonObject().get("userId").getAsInt());

        item(xyx, "他的" + tag).performClick();
        XYXDetailActivity detail = AppHost.screen(XYXDetailActivity.class);
        View page = detail.getWindow().getDecorView(), comments = detail.findViewById(R.id.act_xyxdetail_recycler);
        page.findViewById(R.id.header_act_xyxdetail_image_zan).performClick();
        // Taking the like back in the detail page must also update the feed row, which the next
        // line checks without reopening the feed.
        AppHost.waitFor("my like taken back", () -> hearts(page, R.id.header_act_xyxdetail_image_zan, R.id.header_act_xyxdetail_txt_zan).equals("empty 0"));
        assertEquals("empty 0", hearts(item(xyx, "他的" + tag), R.id.item_frag_xyx_image_zan, R.id.item_frag_xyx_txt_zan));
        EditText say = detail.findViewById(R.id.act_xyxdetail_comment);
        say.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Tapping 沙发 makes the next comment a reply to it.
        row(comments, "沙发").performClick();
        say.setText("谢谢");
        say.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // row is used here only to wait until the new comment is listed.
        row(comments, "谢谢");
        // In commentList, index 0 is 沙发 and index 1 is my reply. The expected string puts content,
        // my id and the parent comment's id in that order.
        JsonObject reply = show(him, his).getAsJsonArray("commentList").get(1).getAsJsonObject();
        assertEquals("谢谢 " + me.id + " " + show(him, his).getAsJsonArray("commentList").get(0).getAsJsonObject().get("id"),
                reply.get("content").getAsString() + " " + reply.get("userId") + " " + reply.get("fuId"));
        // The feed row counts 2 comments: 沙发 and my reply.
        assertEquals("2", text(item(xyx, "他的" + tag), R.id.item_frag_xyx_txt_comment));

        detail.findViewById(R.id.act_base_linear_left).performClick();
        AppHost.waitFor("the feed again", () -> AppHost.top() instanceof MainActivity);
        item(xyx, "我的" + tag).findViewById(R.id.item_frag_xyx_image_comment).performClick();
        XYXDetailActivity mine = AppHost.screen(XYXDetailActivity.class);
        say = mine.findViewById(R.id.act_xyxdetail_comment);
        say.setText("自评");
        say.onEditorAction(EditorInfo.IME_ACTION_SEND);
        row(mine.findViewById(R.id.act_xyxdetail_recycler), "自评");
        // Both counts go into one string so a single assert shows both. Mine has 1 and his is
        // still 2.
        assertEquals("1 2", text(item(xyx, "我的" + tag), R.id.item_frag_xyx_txt_comment) + " " + text(item(xyx, "他的" + tag), R.id.item_frag_xyx_txt_comment));
        mine.findViewById(R.id.act_base_linear_left).performClick();
        AppHost.waitFor("the feed again", () -> AppHost.top() instanceof MainActivity);
        item(xyx, "我的" + tag).findViewById(R.id.item_frag_xyx_txt_delete).performClick();
        AppHost.waitFor("my post deleted", () -> feed(xyx, tag).equals(Arrays.asList("他的" + tag)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The type-2 list that post reads new ids from is now empty for me.
        assertEquals(0, Backend.ok("showController/showList", "userId", me.id, "token", me.token, "type", 2).getAsJsonArray().size());
    }

    /** With my session ended elsewhere, a post's party block says so, in the feed and in the post, and opens no party. */
    @Test
    public void partyOfAPostSessionEnded() throws Exception {
        User me = Backend.newUser("看局者", 0);
        Backend.ok("showController/addShow", "userId", me.id, "token", me.token, "showContent", "带局的" + me.phone, "bigPic", "",
                "partyId", party(me, Backend.newUser("局客", 1)), "address", "", "showTime", System.currentTimeMillis() / 1000);
        View xyx = xyxTab(AppHost.login(me));
        View post = item(xyx, "带局的" + me.phone);
        // Recovering the password with a fresh check code ends the session the app logged in with,
        // while the app still shows the feed.
        String code = Backend.ok("userController/sendPhoneMsg", "phone", me.phone).getAsString();
        Backend.ok("userController/recoverPassword", "phone", me.phone, "pwd", me.password, "checkCode", code);
        AppHost.tap(post.findViewById(R.id.item_frag_xyx_relative_party));
        AppHost.waitFor("the answer", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast makes the second wait see a new toast rather than this one.
        ShadowToast.reset();
        // MainActivity is still on top, so no party screen opened.
        assertEquals(MainActivity.class, AppHost.top().getClass());
        post.performClick();
        XYXDetailActivity detail = AppHost.screen(XYXDetailActivity.class);
        AppHost.tap(detail.findViewById(R.id.header_act_xyxdetail_relative_party));
        AppHost.waitFor("the answer", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Gives any delayed navigation time to run before checking that the detail page is still
        // on top.
        AppHost.run(300);
        assertEquals(detail, AppHost.top());
    }

    /**
     * Another user's like and comment on my post reach me as a notification and a banner; tapping the
     * notification opens the messages, where I answer the comment, open the post and clear them all.
     */
    @Test
    public void postNotices() throws Exception {
        User me = Backend.newUser("作者", 0), fan = Backend.newUser("粉丝", 1);
        int id = post(me, "我的" + me.phone);
        MainActivity main = AppHost.login(me);
        View xyx = xyxTab(main);
        // The fan acts only after the app is online with the tab open, so the like and comment
        // arrive as live notices.
        AppHost.online();
        Backend.ok("likedController/addLiked", "userId", fan.id, "token", fan.token, "showId", id);
        Backend.ok("showCommentController/addShowComment", "userId", fan.id, "token", fan.token, "showId", id, "fuId", 0, "content", "好看");
        // Two new messages are the like and the comment. Waiting for rows first ensures the feed
        // has loaded before the banner is read.
        AppHost.waitFor("the banner", () -> rows(xyx.findViewById(R.id.frag_xyx_recycler)).size() > 0 && "2条新消息".equals(text(xyx, R.id.frag_xyx_txt_message)));
        // The notification with id 5 shows the latest event, the comment.
        Notification n = notifications().getNotification(5);
        assertEquals("动态通知 粉丝评论了你的动态", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_main_view_point_xyx).getVisibility());

        // Sending the content intent acts like tapping the notification. Opening the messages must
        // clear the notification, the tab's dot and the banner.
        n.contentIntent.send();
        XyxMessageActivity messages = AppHost.screen(XyxMessageActivity.class);
        View list = messages.findViewById(R.id.act_xyxmessage_recycler);
        assertEquals(0, notifications().size());
        assertEquals(View.GONE, main.findViewById(R.id.act_main_view_point_xyx).getVisibility());
        assertEquals(View.GONE, xyx.findViewById(R.id.frag_xyx_linear_message).getVisibility());
        assertEquals(2, rows(list).size());
        // Tapping the comment's text opens the answer box, and sending the answer hides it again.
        row(list, "好看").findViewById(R.id.item_act_xyxmessage_txt_content).performClick();
        EditText say = messages.findViewById(R.id.act_xyxmessage_edit_comment);
        say.setText("谢谢");
        say.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHost.waitFor("my answer sent", () -> messages.findViewById(R.id.act_xyxmessage_linear_comment).getVisibility() == View.GONE);
        JsonObject answer = show(me, id).getAsJsonArray("commentList").get(1).getAsJsonObject();
        // ofuserName shows that the answer is addressed to the fan.
        assertEquals("谢谢 粉丝", answer.get("content").getAsString() + " " + answer.get("ofuserName").getAsString());

        row(list, "好看").findViewById(R.id.item_act_xyxmessage_txt_xyxcontent).performClick();
        XYXDetailActivity detail = AppHost.screen(XYXDetailActivity.class);
        assertEquals("我的" + me.phone, text(detail, R.id.header_act_xyxdetail_txt_autograph));
        detail.findViewById(R.id.act_base_linear_left).performClick();
        AppHost.waitFor("the messages again", () -> AppHost.top() == messages);
        // The top bar's right button clears the list at once. Reopening it from the banner later
        // proves the clearing lasts.
        messages.findViewById(R.id.act_base_txt_right).performClick();
        assertEquals(0, rows(list).size());
        messages.findViewById(R.id.act_base_linear_left).performClick();
        AppHost.waitFor("the feed again", () -> AppHost.top() == main);
        xyx.findViewById(R.id.frag_xyx_linear_message).performClick();
        assertEquals(0, rows(AppHost.screen(XyxMessageActivity.class).findViewById(R.id.act_xyxmessage_recycler)).size());
    }

    /** A rating reward and a gift's gold reach me as notices on the main screen; the gift's notice fetches my account again. */
    @Test
    public void goldNotices() throws Exception {
        User me = Backend.newUser("组局者", 0), fan = Backend.newUser("粉丝", 1);
        // The fan joins my party so that the fan can rate it. rich then gives the fan gold to pay
        // for the gift.
        String mine = party(me, fan);
        rich(fan);
        MainActivity main = AppHost.login(me);
        AppHost.online();
        Backend.ok("userController/giveStarComment", "partyId", mine, "userId", me.id, "partnerId", fan.id, "count", 3, "comment", "不错");
        // 3 stars are worth 30 gold, which matches rich's 5 stars for 50. The reward notice leaves
        // the local gold at 0.
        AppHost.waitFor("the reward notice", () -> snackbar(main).endsWith("评了3星，奖励你30金币"));
        assertEquals(0, JYYApplication.myself.gold);
        Backend.ok("giftController/giveGift", "userId", fan.id, "token", fan.token, "touserId", me.id, "giftId", 1, "giftcount", 1);
        AppHost.waitFor("the gift notice", () -> snackbar(main).equals("粉丝送给你1个玫瑰，你获得了10金币"));
        // Fetching my account again picks up both amounts: 30 from the rating plus 10 from the
        // rose makes 40.
        AppHost.waitFor("my account fetched again", () -> JYYApplication.myself.gold == 40);
    }

    /** The device works out each post's like state from its like list and my id; a solid heart takes my like back. */
    @Test
    public void feedLikeState() throws Exception {
        User me = Backend.newUser("看客", 0), him = Backend.newUser("他", 1);
        String tag = me.phone;
        int a = post(him, "甲" + tag), b = post(him, "乙" + tag);
        post(him, "丙" + tag);
        // 甲 is liked by him and me, so it shows solid 2. 乙 is liked only by him, so it shows empty
        // 1. 丙 has no likes, so it shows empty 0.
        for (Object[] like : new Object[][] {{him, a}, {me, a}, {him, b}}) {
            Backend.ok("likedController/addLiked", "userId", ((User) like[0]).id, "token", ((User) like[0]).token, "showId", like[1]);
        }
        View xyx = xyxTab(AppHost.login(me));
        AppHost.waitFor("the feed", () -> feed(xyx, tag).size() == 3);
        assertEquals("solid 2 empty 1 empty 0", heart(xyx, "甲" + tag) + " " + heart(xyx, "乙" + tag) + " " + heart(xyx, "丙" + tag));
        item(xyx, "甲" + tag).findViewById(R.id.item_frag_xyx_image_zan).performClick();
        AppHost.waitFor("my like taken back", () -> heart(xyx, "甲" + tag).equals("empty 1"));
        assertEquals(him.id, show(me, a).getAsJsonArray("likedList").get(0).getAsJsonObject().get("userId").getAsInt());
    }

    /** The banner and its count come back when the app starts again; a message deleted on the messages page stays deleted. */
    @Test
    public void postNoticesKept() throws Exception {
        User me = Backend.newUser("作者", 0), fan = Backend.newUser("粉丝", 1);
        int id = post(me, "我的" + me.phone);
        xyxTab(AppHost.login(me));
        AppHost.online();
        Backend.ok("likedController/addLiked", "userId", fan.id, "token", fan.token, "showId", id);
        // The lambda gives the notification once it exists, so the wait ends when the like has
        // arrived.
        AppHost.waitFor("the notification", () -> notifications().getNotification(5));
        // reset followed by a new login stands for the app starting again. The banner must then be
        // rebuilt with the one like's count.
        AppHost.reset();
        MainActivity main = AppHost.login(me);
        View xyx = xyxTab(main);
        // Loading the feed's rows first makes sure the banner text has been set before it is read.
        rows(xyx.findViewById(R.id.frag_xyx_recycler));
        assertEquals("1条新消息", text(xyx, R.id.frag_xyx_txt_message));
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_main_view_point_xyx).getVisibility());
        xyx.findViewById(R.id.frag_xyx_linear_message).performClick();
        XyxMessageActivity messages = AppHost.screen(XyxMessageActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.act_main_view_point_xyx).getVisibility());
        View list = messages.findViewById(R.id.act_xyxmessage_recycler);
        // Deleting the only message empties the list. Opening the messages again from the banner
        // must still show none.
        rows(list).get(0).findViewById(R.id.item_act_xyxmessage_txt_delete).performClick();
        assertEquals(0, rows(list).size());
        messages.findViewById(R.id.act_base_linear_left).performClick();
        AppHost.waitFor("the feed again", () -> AppHost.top() == main);
        xyx.findViewById(R.id.frag_xyx_linear_message).performClick();
        assertEquals(0, rows(AppHost.screen(XyxMessageActivity.class).findViewById(R.id.act_xyxmessage_recycler)).size());
    }

    static String heart(View xyx, String post) throws Exception {
        return hearts(item(xyx, post), R.id.item_frag_xyx_image_zan, R.id.item_frag_xyx_txt_zan);
    }

    /** The feed's post that shows the text, once there. */
    static View item(View xyx, String text) throws Exception {
        return row(xyx.findViewById(R.id.frag_xyx_recycler), text);
    }

    /**
     * Gives an empty string when no snackbar is shown, so the waits that call endsWith or equals
     * on it get false instead of failing on null.
     */
    static String snackbar(Activity a) {
        TextView t = a.findViewById(R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    /** A party of the organiser that the guest has joined: its id. */
    static String party(User organiser, User guest) {
        String id = Backend.ok("partyController/addGroup", "userId", organiser.id, "token", organiser.token, "title", organiser.nickname + "的局",
                "startTime", System.currentTimeMillis() / 1000 + 3600).getAsJsonObject().get("partyId").getAsString();
        Backend.join(guest, id);
        return id;
    }

    /** Gives the user 50 gold: a guest of the user's party rates it 5 stars. */
    static void rich(User u) {
        User guest = Backend.newUser("客人", 0);
        // The guest rates the party 5 stars, which per the comment above gives the organiser 50
        // gold.
        Backend.ok("userController/giveStarComment", "partyId", party(u, guest), "userId", u.id, "partnerId", guest.id, "count", 5, "comment", "好");
    }

    static JsonObject show(User u, int id) {
        // Reads the post as the given user, with that user's token.
        return Backend.ok("showController/getShowByShowId", "userId", u.id, "token", u.token, "showId", id).getAsJsonObject();
    }

    /** A post's heart (solid or empty) and like count. */
    static String hearts(View v, int heart, int count) {
        int res = AppHost.image(v, heart);
        // Any icon other than the two hearts shows as "?", so a failing assert shows what went
        // wrong.
        return (res == R.mipmap.pink_heart_solid ? "solid " : res == R.mipmap.pink_heart_empty ? "empty " : "? ") + ((TextView) v.findViewById(count)).getText();
    }

    /** A post of the user, published as the user's app does: its id. */
    static int post(User u, String content) {
        Backend.ok("showController/addShow", "userId", u.id, "token", u.token, "showContent", content, "bigPic", "",
                "partyId", "", "address", "", "showTime", System.currentTimeMillis() / 1000);
        // The new id is read from the first entry of the user's type-2 list, so this expects the
        // latest post to come first.
        return Backend.ok("showController/showList", "userId", u.id, "token", u.token, "type", 2).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** The XYX tab of the main screen, opened as the user taps it: its view. */
    static View xyxTab(MainActivity main) {
        return AppHost.tab(main, R.id.act_main_linear_discover, XYXFragment.class);
    }

    static void filter(View xyx, int item) {
        AppHost.tap(xyx.findViewById(R.id.frag_xyx_txt_shuaixuan));
        // The popup opened by the tap is taken from the application shadow's latest popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(item).performClick();
    }

    /** The contents of the feed's posts that end with tag, top first. */
    static List<String> feed(View xyx, String tag) {
        List<String> out = new ArrayList<>();
        for (View r : rows(xyx.findViewById(R.id.frag_xyx_recycler))) {
            TextView t = r.findViewById(R.id.item_frag_xyx_txt_autograph);
            // Rows without an autograph text, such as the header, are skipped.
            if (t != null && t.getText().toString().endsWith(tag)) out.add(t.getText().toString());
        }
        return out;
    }
}
