package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.Peer;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** XYX (photo posts) jobs: browse, publish, like and comment, post notifications, gold notices. */
@RunWith(RobolectricTestRunner.class)
public class XyxTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.servers();
    }

    /** J37: the feed shows everyone's posts; 仅好友 keeps my friends' and mine, 自己 only mine. */
    @Test
    public void browseFeedByFilter() throws Exception {
        User me = Backend.newUser("秀者", 0), friend = Backend.newUser("好友", 1), other = Backend.newUser("路人", 0);
        befriend(me, friend);
        String tag = me.phone;
        post(me, "我的" + tag);
        post(friend, "好友的" + tag);
        post(other, "路人的" + tag);
        View xyx = xyxTab(AppHost.login(me));
        AppHost.waitFor("the whole feed", () -> feed(xyx, tag).size() == 3);
        filter(xyx, R.id.pop_frag_xyx_txt_friends);
        AppHost.waitFor("my friends' feed", () -> feed(xyx, tag).equals(Arrays.asList("好友的" + tag, "我的" + tag)));
        assertEquals("仅好友", text(xyx, R.id.frag_xyx_txt_shuaixuan));
        filter(xyx, R.id.pop_frag_xyx_txt_self);
        AppHost.waitFor("my own feed", () -> feed(xyx, tag).equals(Arrays.asList("我的" + tag)));
    }

    /** J38: publishing needs words or a picture; a picture from the gallery is uploaded, the post published, the feed shows it. */
    @Test
    public void publishPhotoPost() throws Exception {
        User me = Backend.newUser("发布者", 1);
        File png = picture("xyx" + me.phone);
        View xyx = xyxTab(AppHost.login(me));
        rows(xyx, R.id.frag_xyx_recycler).get(0).findViewById(R.id.head_frag_xyx_linear_publish).performClick();
        PublishActivity publish = AppHost.screen(PublishActivity.class);
        publish.findViewById(R.id.act_base_txt_right).performClick();
        assertEquals("秀一秀内容或图片不能同时为空", ShadowToast.getTextOfLatestToast());

        rows(publish.getWindow().getDecorView(), R.id.act_publish_recycler_photo).get(0).performClick();
        pick(png);
        AppHost.waitFor("the uploaded picture", () -> AppHost.top() == publish && rows(publish.getWindow().getDecorView(), R.id.act_publish_recycler_photo).size() == 2);
        ((EditText) publish.findViewById(R.id.act_publish_edit_content)).setText("晒图" + me.phone);
        publish.findViewById(R.id.act_base_txt_right).performClick();
        AppHost.waitFor("the feed with my post", () -> AppHost.top() instanceof MainActivity && feed(xyx, me.phone).equals(Arrays.asList("晒图" + me.phone)));
        assertEquals(View.VISIBLE, rows(xyx, R.id.frag_xyx_recycler).get(1).findViewById(R.id.item_frag_xyx_recycler).getVisibility());
    }

    /** J39: like a post in the feed and unlike it in its detail; comment on it, with an empty comment refused; reply to a comment; delete my own post. */
    @Test
    public void likeCommentAndDelete() throws Exception {
        User me = Backend.newUser("点赞者", 0), him = Backend.newUser("楼主", 1);
        String tag = me.phone;
        post(me, "我的" + tag);
        int his = post(him, "他的" + tag);
        Backend.ok("showCommentController/addShowComment", "userId", him.id, "token", him.token, "showId", his, "fuId", 0, "content", "沙发");
        View xyx = xyxTab(AppHost.login(me));
        AppHost.waitFor("the feed", () -> feed(xyx, tag).size() == 2);
        row(xyx, R.id.frag_xyx_recycler, "他的" + tag).findViewById(R.id.item_frag_xyx_image_zan).performClick();
        AppHost.waitFor("my like", () -> hearts(row(xyx, R.id.frag_xyx_recycler, "他的" + tag), R.id.item_frag_xyx_image_zan, R.id.item_frag_xyx_txt_zan).equals("solid 1"));
        assertEquals(me.id, show(him, his).getAsJsonArray("likedList").get(0).getAsJsonObject().get("userId").getAsInt());

        row(xyx, R.id.frag_xyx_recycler, "他的" + tag).performClick();
        XYXDetailActivity detail = AppHost.screen(XYXDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        page.findViewById(R.id.header_act_xyxdetail_image_zan).performClick();
        AppHost.waitFor("my like taken back", () -> hearts(page, R.id.header_act_xyxdetail_image_zan, R.id.header_act_xyxdetail_txt_zan).equals("empty 0"));
        assertEquals("empty 0", hearts(row(xyx, R.id.frag_xyx_recycler, "他的" + tag), R.id.item_frag_xyx_image_zan, R.id.item_frag_xyx_txt_zan));
        EditText say = detail.findViewById(R.id.act_xyxdetail_comment);
        say.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        row(page, R.id.act_xyxdetail_recycler, "沙发").performClick();
        say.setText("谢谢");
        say.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHost.waitFor("my reply", () -> row(page, R.id.act_xyxdetail_recycler, "谢谢") != null);
        JsonObject reply = show(him, his).getAsJsonArray("commentList").get(1).getAsJsonObject();
        assertEquals("谢谢 " + me.id + " " + show(him, his).getAsJsonArray("commentList").get(0).getAsJsonObject().get("id"),
                reply.get("content").getAsString() + " " + reply.get("userId") + " " + reply.get("fuId"));
        assertEquals("2", text(row(xyx, R.id.frag_xyx_recycler, "他的" + tag), R.id.item_frag_xyx_txt_comment));

        detail.findViewById(R.id.act_base_linear_left).performClick();
        AppHost.waitFor("the feed again", () -> AppHost.top() instanceof MainActivity);
        row(xyx, R.id.frag_xyx_recycler, "我的" + tag).findViewById(R.id.item_frag_xyx_txt_delete).performClick();
        AppHost.waitFor("my post deleted", () -> feed(xyx, tag).equals(Arrays.asList("他的" + tag)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.ok("showController/showList", "userId", me.id, "token", me.token, "type", 2).getAsJsonArray().size());
    }

    /** J40: another user's like and comment on my post reach me as a notification and a banner; the banner opens the messages, where I answer the comment, open the post and clear them all. */
    @Test
    public void postNotices() throws Exception {
        User me = Backend.newUser("作者", 0), fan = Backend.newUser("粉丝", 1);
        int id = post(me, "我的" + me.phone);
        MainActivity main = AppHost.login(me);
        View xyx = xyxTab(main);
        AppHost.online();
        Backend.ok("likedController/addLiked", "userId", fan.id, "token", fan.token, "showId", id);
        Backend.ok("showCommentController/addShowComment", "userId", fan.id, "token", fan.token, "showId", id, "fuId", 0, "content", "好看");
        AppHost.waitFor("the banner", () -> rows(xyx, R.id.frag_xyx_recycler).size() > 0 && "2条新消息".equals(text(xyx, R.id.frag_xyx_txt_message)));
        Notification n = shadowOf(notices()).getNotification(5);
        assertEquals("动态通知 粉丝评论了你的动态", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_main_view_point_xyx).getVisibility());

        xyx.findViewById(R.id.frag_xyx_linear_message).performClick();
        XyxMessageActivity messages = AppHost.screen(XyxMessageActivity.class);
        View page = messages.getWindow().getDecorView();
        assertEquals(0, shadowOf(notices()).size());
        assertEquals(View.GONE, main.findViewById(R.id.act_main_view_point_xyx).getVisibility());
        assertEquals(2, rows(page, R.id.act_xyxmessage_recycler).size());
        row(page, R.id.act_xyxmessage_recycler, "好看").findViewById(R.id.item_act_xyxmessage_txt_content).performClick();
        EditText say = messages.findViewById(R.id.act_xyxmessage_edit_comment);
        say.setText("谢谢");
        say.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppHost.waitFor("my answer sent", () -> messages.findViewById(R.id.act_xyxmessage_linear_comment).getVisibility() == View.GONE);
        JsonObject answer = show(me, id).getAsJsonArray("commentList").get(1).getAsJsonObject();
        assertEquals("谢谢 粉丝", answer.get("content").getAsString() + " " + answer.get("ofuserName").getAsString());

        row(page, R.id.act_xyxmessage_recycler, "好看").findViewById(R.id.item_act_xyxmessage_txt_xyxcontent).performClick();
        XYXDetailActivity detail = AppHost.screen(XYXDetailActivity.class);
        assertEquals("我的" + me.phone, text(detail.getWindow().getDecorView(), R.id.header_act_xyxdetail_txt_autograph));
        detail.findViewById(R.id.act_base_linear_left).performClick();
        AppHost.waitFor("the messages again", () -> AppHost.top() == messages);
        messages.findViewById(R.id.act_base_txt_right).performClick();
        assertEquals(0, rows(page, R.id.act_xyxmessage_recycler).size());
        messages.findViewById(R.id.act_base_linear_left).performClick();
        AppHost.waitFor("the feed again", () -> AppHost.top() == main);
        xyx.findViewById(R.id.frag_xyx_linear_message).performClick();
        assertEquals(0, rows(AppHost.screen(XyxMessageActivity.class).getWindow().getDecorView(), R.id.act_xyxmessage_recycler).size());
    }

    /** Issue 10 (J40): tapping the post notification opens the post messages. */
    @Test
    public void tapPostNotification() throws Exception {
        User me = Backend.newUser("作者", 0), fan = Backend.newUser("粉丝", 1);
        int id = post(me, "我的" + me.phone);
        View xyx = xyxTab(AppHost.login(me));
        AppHost.online();
        Backend.ok("likedController/addLiked", "userId", fan.id, "token", fan.token, "showId", id);
        Notification n = AppHost.waitFor("the notification", () -> shadowOf(notices()).getNotification(5));
        n.contentIntent.send();
        XyxMessageActivity messages = AppHost.screen(XyxMessageActivity.class);
        assertEquals(1, rows(messages.getWindow().getDecorView(), R.id.act_xyxmessage_recycler).size());
        assertEquals(0, shadowOf(notices()).size());
        assertEquals(View.GONE, xyx.findViewById(R.id.frag_xyx_linear_message).getVisibility());
    }

    /** J36: a rating reward and a gift's gold reach me as notices on the main screen; the gift's notice fetches my account again. */
    @Test
    public void goldNotices() throws Exception {
        User me = Backend.newUser("组局者", 0), fan = Backend.newUser("粉丝", 1);
        String mine = party(me, fan);
        rich(fan);
        MainActivity main = AppHost.login(me);
        AppHost.online();
        Backend.ok("userController/giveStarComment", "partyId", mine, "userId", me.id, "partnerId", fan.id, "count", 3, "comment", "不错");
        AppHost.waitFor("the reward notice", () -> snackbar(main).endsWith("评了3星，奖励你30金币"));
        assertEquals(0, JYYApplication.myself.gold);
        Backend.ok("giftController/giveGift", "userId", fan.id, "token", fan.token, "touserId", me.id, "giftId", 1, "giftcount", 1);
        AppHost.waitFor("the gift notice", () -> snackbar(main).equals("粉丝送给你1个玫瑰，你获得了10金币"));
        AppHost.waitFor("my account fetched again", () -> JYYApplication.myself.gold == 40);
    }

    /** Rule of J37/J39: the device works out each post's like state from its like list and my id; a solid heart takes my like back. */
    @Test
    public void feedLikeState() throws Exception {
        User me = Backend.newUser("看客", 0), him = Backend.newUser("他", 1);
        String tag = me.phone;
        int a = post(him, "甲" + tag), b = post(him, "乙" + tag);
        post(him, "丙" + tag);
        for (Object[] like : new Object[][] {{him, a}, {me, a}, {him, b}}) {
            Backend.ok("likedController/addLiked", "userId", ((User) like[0]).id, "token", ((User) like[0]).token, "showId", like[1]);
        }
        View xyx = xyxTab(AppHost.login(me));
        AppHost.waitFor("the feed", () -> feed(xyx, tag).size() == 3);
        assertEquals("solid 2 empty 1 empty 0", heart(xyx, "甲" + tag) + " " + heart(xyx, "乙" + tag) + " " + heart(xyx, "丙" + tag));
        row(xyx, R.id.frag_xyx_recycler, "甲" + tag).findViewById(R.id.item_frag_xyx_image_zan).performClick();
        AppHost.waitFor("my like taken back", () -> heart(xyx, "甲" + tag).equals("empty 1"));
        assertEquals(him.id, show(me, a).getAsJsonArray("likedList").get(0).getAsJsonObject().get("userId").getAsInt());
    }

    /** Rule of J40: the banner and its count come back when the app starts again; a message deleted on the messages page stays deleted. */
    @Test
    public void postNoticesKept() throws Exception {
        User me = Backend.newUser("作者", 0), fan = Backend.newUser("粉丝", 1);
        int id = post(me, "我的" + me.phone);
        xyxTab(AppHost.login(me));
        AppHost.online();
        Backend.ok("likedController/addLiked", "userId", fan.id, "token", fan.token, "showId", id);
        AppHost.waitFor("the notification", () -> shadowOf(notices()).getNotification(5));
        AppHost.reset();
        MainActivity main = AppHost.login(me);
        View xyx = xyxTab(main);
        rows(xyx, R.id.frag_xyx_recycler);
        assertEquals("1条新消息", text(xyx, R.id.frag_xyx_txt_message));
        assertEquals(View.VISIBLE, main.findViewById(R.id.act_main_view_point_xyx).getVisibility());
        xyx.findViewById(R.id.frag_xyx_linear_message).performClick();
        View page = AppHost.screen(XyxMessageActivity.class).getWindow().getDecorView();
        rows(page, R.id.act_xyxmessage_recycler).get(0).findViewById(R.id.item_act_xyxmessage_txt_delete).performClick();
        assertEquals(0, rows(page, R.id.act_xyxmessage_recycler).size());
        page.findViewById(R.id.act_base_linear_left).performClick();
        AppHost.waitFor("the feed again", () -> AppHost.top() == main);
        xyx.findViewById(R.id.frag_xyx_linear_message).performClick();
        assertEquals(0, rows(AppHost.screen(XyxMessageActivity.class).getWindow().getDecorView(), R.id.act_xyxmessage_recycler).size());
    }

    static String heart(View xyx, String post) {
        return hearts(row(xyx, R.id.frag_xyx_recycler, post), R.id.item_frag_xyx_image_zan, R.id.item_frag_xyx_txt_zan);
    }

    static String snackbar(Activity a) {
        TextView t = a.findViewById(R.id.snackbar_text);
        return t == null ? "" : t.getText().toString();
    }

    static NotificationManager notices() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A party of the organiser that the guest has joined: its id. */
    static String party(User organiser, User guest) {
        String id = Backend.ok("partyController/addGroup", "userId", organiser.id, "token", organiser.token, "title", organiser.nickname + "的局",
                "startTime", System.currentTimeMillis() / 1000 + 3600).getAsJsonObject().get("partyId").getAsString();
        Backend.ok("partyPeopleController/addPartyPeople", "userId", guest.id, "token", guest.token, "partyId", id);
        return id;
    }

    /** Gives the user 50 gold: a guest of the user's party rates it 5 stars. */
    static void rich(User u) {
        User guest = Backend.newUser("客人", 0);
        Backend.ok("userController/giveStarComment", "partyId", party(u, guest), "userId", u.id, "partnerId", guest.id, "count", 5, "comment", "好");
    }

    static JsonObject show(User u, int id) {
        return Backend.ok("showController/getShowByShowId", "userId", u.id, "token", u.token, "showId", id).getAsJsonObject();
    }

    /** A post's heart (solid or empty) and like count. */
    static String hearts(View v, int heart, int count) {
        int res = shadowOf(((ImageView) v.findViewById(heart)).getDrawable()).getCreatedFromResId();
        return (res == R.mipmap.pink_heart_solid ? "solid " : res == R.mipmap.pink_heart_empty ? "empty " : "? ") + ((TextView) v.findViewById(count)).getText();
    }

    /** a asks b to be friends and b agrees, as their apps do. */
    static void befriend(User a, User b) throws Exception {
        try (Peer peer = new Peer(b)) {
            Backend.ok("userFriendsController/addFriends", "userId", a.id, "token", a.token, "addUserId", b.id);
            JsonObject ask = JsonParser.parseString(new String(Base64.getDecoder().decode(peer.receive().getJsondata()), "UTF-8")).getAsJsonObject();
            Backend.ok("userFriendsController/isadopt", "userId", b.id, "token", b.token, "friendsId", ask.get("id").getAsInt(), "dopt", 1);
        }
    }

    /** A post of the user, published as the user's app does: its id. */
    static int post(User u, String content) {
        Backend.ok("showController/addShow", "userId", u.id, "token", u.token, "showContent", content, "bigPic", "",
                "partyId", "", "address", "", "showTime", System.currentTimeMillis() / 1000);
        return Backend.ok("showController/showList", "userId", u.id, "token", u.token, "type", 2).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The XYX tab of the main screen, opened as the user taps it: its view. */
    static View xyxTab(MainActivity main) {
        AppHost.tap(main.findViewById(R.id.act_main_linear_discover));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof XYXFragment) return f.getView();
        }
        throw new AssertionError("no XYX tab");
    }

    static void filter(View xyx, int item) {
        AppHost.tap(xyx.findViewById(R.id.frag_xyx_txt_shuaixuan));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(item).performClick();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** A real PNG picture in the device's Pictures folder, where the gallery finds it. */
    static File picture(String name) throws Exception {
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".png");
        png.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 4, 0xff8800);
        ImageIO.write(img, "png", png);
        return png;
    }

    /** In the gallery the app opened: ticks the pictures and taps 完成. */
    static void pick(File... pictures) throws Exception {
        Activity gallery = AppHost.screen(MultiImageSelectorActivity.class);
        ListView list = find(gallery.getWindow().getDecorView(), ListView.class);
        for (File f : pictures) {
            for (int i = 0; i < list.getCount(); i++) if (f.getName().equals(list.getItemAtPosition(i))) list.setItemChecked(i, true);
        }
        find(gallery.getWindow().getDecorView(), Button.class).performClick();
    }

    /** The rows of a list, all laid out. */
    static List<View> rows(View root, int list) {
        RecyclerView rv = find(root.findViewById(list), RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** The row of a list that shows text, or null. */
    static View row(View root, int list, String text) {
        for (View r : rows(root, list)) {
            List<String> texts = new ArrayList<>();
            collect(r, texts);
            for (String t : texts) if (t.contains(text)) return r;
        }
        return null;
    }

    static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The contents of the feed's posts that end with tag, top first. */
    static List<String> feed(View xyx, String tag) {
        List<String> out = new ArrayList<>();
        for (View r : rows(xyx, R.id.frag_xyx_recycler)) {
            TextView t = r.findViewById(R.id.item_frag_xyx_txt_autograph);
            if (t != null && t.getText().toString().endsWith(tag)) out.add(t.getText().toString());
        }
        return out;
    }
}
