/*
 * Robolectric tests that drive the screens opened from other screens: profile editor, gold
 * recharge, shop detail, post place picker, radar filter, address book, picture pager and legal
 * notice. Each test prepares its data through Backend, logs in or opens a screen through AppHost,
 * then taps views and waits for the expected screen or text. Results are checked on the views, in
 * toasts, in JYYApplication.myself, in SPUtils preferences and by reading the data back from
 * Backend. The nested PaidAlipay shadow and the Contacts provider stand in for a payment answer
 * and the phone's contacts. Contacts.numbers is static and shared, so each test that uses it
 * clears it first.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.rennevex.ezhuanjiao.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of screens that others open: profile editor, recharge, shop detail, post place, radar filter, address book, picture pager, legal notice. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryScreensTest {
    @Rule
    public final TestRule host = AppHost.host();

    /**
     * Me header -> profile editor: nickname (an empty one is refused), job, hobby and signature each open
     * ModifyMyInfoActivity with their own title and the backend's value; a birthday from the date picker, a head
     * picture from the gallery, uploaded; all saved and shown on the editor and on Me.
     */
    @Test
    public void editMyProfile() throws Exception {
        User me = Backend.newUser("旧名字", 0);
        // Sets job, hobby and signature on the server before login, so the editor has loaded
        // values to show and later replace.
        Backend.ok("userController/refinedInfo", "userId", me.id, "token", me.token, "job", "工程师", "hobby", "爬山", "autograph", "旧签名");
        MainActivity main = AppHost.login(me);
        View meTab = AppHost.tab(main, R.id.act_main_linear_zdf, MeFragment.class);
        AppHost.tap(meTab.findViewById(R.id.frag_me_relative_myinfo));
        EditMyInfoActivity edit = AppHost.screen(EditMyInfoActivity.class);
        // The job and hobby arrive after the screen opens, so the test waits for them rather than
        // reading them at once.
        AppHost.waitFor("job and hobby", () -> text(edit, R.id.act_editmyinfo_txt_job).equals("工程师") && text(edit, R.id.act_editmyinfo_txt_hobby).equals("爬山"));
        // No birthday has been set yet, so the editor shows its placeholder text.
        assertEquals("未设置", text(edit, R.id.act_editmyinfo_txt_birthday));
        // Each row holds the row to tap, the text view that shows the value, the editor title, the
        // old value and the new value.
        Object[][] fields = {{R.id.act_editmyinfo_relative_nickname, R.id.act_editmyinfo_txt_nickname, "修改昵称", "旧名字", "新名字"},
                {R.id.act_editmyinfo_relative_job, R.id.act_editmyinfo_txt_job, "职业", "工程师", "厨师"},
                {R.id.act_editmyinfo_relative_hobby, R.id.act_editmyinfo_txt_hobby, "爱好", "爬山", "游泳"},
                {R.id.act_editmyinfo_relative_sign, R.id.act_editmyinfo_txt_sign, "个性签名", "旧签名", "新签名"}};
        for (Object[] f : fields) {
            AppHost.tap(edit.findViewById((int) f[0]));
            ModifyMyInfoActivity modify = AppHost.screen(ModifyMyInfoActivity.class);
            EditText content = modify.findViewById(R.id.act_modifymyinfo_edit_content);
            // Title and prefilled content are joined so one assertion checks that the editor was
            // opened with the right label and the current value.
            assertEquals(f[2] + " " + f[3], text(modify, R.id.act_modifymyinfo_txt_title) + " " + content.getText());
            // Only the nickname row checks refusal. A lone space is refused like an empty name, so
            // the check looks past whitespace.
            if (f == fields[0]) {
                content.setText(" ");
                AppHost.tap(modify.findViewById(R.id.act_modifymyinfo_btn_commit));
                assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
            }
            content.setText((String) f[4]);
            AppHost.tap(modify.findViewById(R.id.act_modifymyinfo_btn_commit));
            // Committing returns to the profile editor, and its field must then show the new
            // value.
            AppHost.screen(EditMyInfoActivity.class);
            assertEquals(f[4], text(edit, (int) f[1]));
        }

        AppHost.tap(edit.findViewById(R.id.act_editmyinfo_relative_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June and the field must read 1995-06-15
        // with its star sign.
        picker.updateDate(1995, 5, 15);
        AppHost.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.waitFor("the birthday", () -> text(edit, R.id.act_editmyinfo_txt_birthday).equals("1995-06-15  双子座"));

        AppHost.tap(edit.findViewById(R.id.act_editmyinfo_relative_head));
        // The picture name includes the user's phone, so the image differs from those picked by
        // other users.
        AppHost.pick(AppHost.picture("head" + me.phone));
        AppHost.screen(EditMyInfoActivity.class);
        // Waits until the upload finishes and the stored head URL points into the server's upload
        // folder. That URL then becomes the expected value.
        String head = AppHost.waitFor("the head picture saved", () -> JYYApplication.myself.headImgUrl.contains("/jyyServer/upload/") ? JYYApplication.myself.headImgUrl : null);
        assertEquals(head, glideModel(edit.findViewById(R.id.act_editmyinfo_image_head)));

        // Reads the profile back from the server as the user himself, to prove every edit was
        // saved and not only shown.
        JsonObject saved = Backend.ok("userController/getOtherPepleUserInfo", "userId", me.id, "loginUserId", me.id, "token", me.token).getAsJsonObject();
        assertEquals(Arrays.asList("新名字", "厨师", "游泳", "新签名", "1995-06-15", head), Arrays.asList(saved.get("nickname").getAsString(),
                saved.get("job").getAsString(), saved.get("hobby").getAsString(), saved.get("autograph").getAsString(),
                new SimpleDateFormat("yyyy-MM-dd").format(saved.get("birthday").getAsLong() * 1000), saved.get("headImgUrl").getAsString()));

        // Leaving the editor must carry the new name, signature, star sign and head picture back
        // to the Me tab.
        AppHost.tap(edit.findViewById(R.id.act_base_linear_left));
        AppHost.screen(MainActivity.class);
        assertEquals("新名字 新签名 双子座", text(meTab, R.id.frag_me_txt_name) + " " + text(meTab, R.id.frag_me_txt_sign) + " " + text(meTab, R.id.frag_me_txt_xingzuo));
        assertEquals(head, glideModel(meTab.findViewById(R.id.frag_me_image_icon)));
    }

    /** My wealth -> 充值金币 -> a package -> pay with Alipay, then WeChat Pay: neither pays here, the screen says so and the gold stays. */
    @Test
    public void rechargeShownUnpaid() throws Exception {
        User me = Backend.newUser("想充值", 1);
        // Package row 1 is chosen, and its gold, bonus and price labels are checked below.
        RechargeWayActivity pay = openRecharge(me, 1);
        assertEquals("2100金币（赠送600金币）", text(pay, R.id.act_rechargeway_txt_gold));
        assertEquals("支付金额：30元", text(pay, R.id.act_rechargeway_txt_account));

        AppHost.tap(pay.findViewById(R.id.act_rechargeway_btn_pay));
        // The payment attempt is answered asynchronously, so the test waits for the toast instead
        // of reading it right away.
        AppHost.waitFor("Alipay's answer", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioGroup) pay.findViewById(R.id.act_rechargeway_radiogroup)).check(R.id.act_rechargeway_radio_wechat);
        AppHost.tap(pay.findViewById(R.id.act_rechargeway_btn_pay));
        AppHost.waitFor("WeChat's answer", () -> "支付失败，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));

        // A failed or cancelled payment keeps the payment screen on top, and the gold is unchanged
        // both locally and on the server.
        assertTrue(AppHost.top() == pay);
        assertEquals(me.gold, JYYApplication.myself.gold);
        assertEquals(me.gold, Backend.gold(me));
    }

    /** Alipay answering paid, for the test below only. */
    @Implements(com.alipay.sdk.app.PayTask.class)
    public static class PaidAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            // Extracts the order's trade number from the order string. The \W+ skips whatever
            // separator follows the key, such as = or quotes and a colon.
            Matcher m = Pattern.compile("out_trade_no\\W+(\\w+)").matcher(orderInfo);
            // The test fails here if the app's order string carries no trade number.
            assertTrue(m.find());
            Map<String, String> r = new HashMap<>();
            r.put("resultStatus", "9000");
            // The result echoes the same trade number, so the backend can match the confirmation
            // to the order the app created.
            r.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + m.group(1) + "\"}}");
            return r;
        }
    }

    /** Recharge with Alipay answering paid: the backend confirms, the gold rises on My wealth and on Me. */
    @Test
    @Config(shadows = PaidAlipay.class)
    public void rechargePaidWithAlipay() throws Exception {
        User me = Backend.newUser("已充值", 0);
        // Package row 0 carries 480 gold with no bonus line.
        RechargeWayActivity pay = openRecharge(me, 0);
        assertEquals("480金币", text(pay, R.id.act_rechargeway_txt_gold));
        AppHost.tap(pay.findViewById(R.id.act_rechargeway_btn_pay));
        // A paid result sends the app back to the gold package screen with a success toast.
        GetGoldActivity getGold = AppHost.screen(GetGoldActivity.class);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // The expected balance is the starting gold plus the package's 480. It must match the
        // server, the cached user, My wealth and the Me tab.
        int gold = me.gold + 480;
        assertEquals(gold, Backend.gold(me));
        assertEquals(gold, JYYApplication.myself.gold);
        AppHost.tap(getGold.findViewById(R.id.act_base_linear_left));
        MyWealthActivity wealth = AppHost.screen(MyWealthActivity.class);
        assertTrue(AppHost.texts(wealth).contains("金币余额: " + gold));
        AppHost.tap(wealth.findViewById(R.id.act_base_linear_left));
        MainActivity main = AppHost.screen(MainActivity.class);
        assertEquals("" + gold, text(AppHost.fragment(main, MeFragment.class), R.id.frag_me_txt_gold));
    }

    /**
     * A shop found by name opens its detail with its address and managers; the member card opens the card, a
     * manager's avatar the manager's profile, and 在这里组局 starts a party there.
     */
    @Test
    public void shopDetail() throws Exception {
        MainActivity main = AppHost.login(Backend.newUser("看店的人", 0));
        AppHost.tap(main.findViewById(R.id.header_frag_home_linear_party));
        // Searching by name from the party tile leads to a result list where the shop is picked by
        // its row text.
        EditText search = AppHost.screen(ZDFActivity.class).findViewById(R.id.act_zdf_edit_search);
        search.setText("慢时光");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.tap(AppHost.row(AppHost.screen(ZDFListActivity.class).findViewById(R.id.act_zdflist_recycler), "慢时光咖啡"));
        ZDFListDetailActivity detail = AppHost.screen(ZDFListDetailActivity.class);
        // Fetches the same shop from the server by the id passed in the intent, so address and
        // managers are compared with the server's own data.
        JsonObject shop = Backend.ok("shopController/getShopById", "shopId", detail.getIntent().getIntExtra("shopId", 0),
                "userId", JYYApplication.myself.id, "token", JYYApplication.myself.token).getAsJsonObject();
        AppHost.waitFor("the shop", () -> text(detail, R.id.act_zdflistdetail_txt_name).equals("慢时光咖啡"));
        assertEquals("地址：" + shop.get("address").getAsString(), text(detail, R.id.act_zdflistdetail_txt_address));
        View creators = detail.findViewById(R.id.act_zdflistdetail_recycler_creator);
        JsonArray managers = shop.getAsJsonArray("mnrList");
        // Each manager in the server's mnrList must appear as one row of the creator list, and the
        // first row must show the first manager's name.
        assertEquals(managers.size(), AppHost.rows(creators).size());
        assertEquals(managers.get(0).getAsJsonObject().get("name").getAsString(), text(AppHost.rows(creators).get(0), R.id.item_act_zdflistdetail_text_creator));

        // The member card row must be visible for this shop before it is tapped.
        assertTrue(detail.findViewById(R.id.act_zdflistdetail_relative_member).isShown());
        AppHost.tap(detail.findViewById(R.id.act_zdflistdetail_relative_member));
        MemberActivity card = AppHost.screen(MemberActivity.class);
        assertEquals("储值会员", text(card, R.id.act_member_txt_no));
        AppHost.tap(card.findViewById(R.id.act_base_linear_left));
        AppHost.screen(ZDFListDetailActivity.class);
        // Tapping a manager's avatar, not the row itself, opens that manager's profile page.
        AppHost.tap(AppHost.row(creators, 0).findViewById(R.id.item_act_zdflistdetail_image_creator));
        HomePageActivity manager = AppHost.screen(HomePageActivity.class);
        AppHost.waitFor("the manager", () -> text(manager, R.id.act_homepage_txt_name).equals("小美"));
        AppHost.tap(manager.findViewById(R.id.act_base_linear_left));
        // Starting a party from the shop page must prefill the party place with the shop's name.
        AppHost.tap(AppHost.screen(ZDFListDetailActivity.class).findViewById(R.id.act_zdflistdetail_btn_createparty));
        assertEquals("慢时光咖啡", text(AppHost.screen(CreatePartyActivity.class), R.id.act_createparty_txt_place));
    }

    /** A post's place: 所在位置 lists places near me and finds one by keyword; the chosen place shows and goes with the post. */
    @Test
    public void postWithAPlace() throws Exception {
        User me = Backend.newUser("有地点", 1);
        // Sets the location before login, so the place list is searched around this point.
        AppHost.place(22.665245, 114.04094);
        MainActivity main = AppHost.login(me);
        AppHost.tap(AppHost.tab(main, R.id.act_main_linear_discover, XYXFragment.class).findViewById(R.id.head_frag_xyx_linear_publish));
        PublishActivity publish = AppHost.screen(PublishActivity.class);
        AppHost.tap(publish.findViewById(R.id.act_publish_relative_chooseplace));
        ChooseAddrActivity choose = AppHost.screen(ChooseAddrActivity.class);
        RecyclerView places = ((PullLoadMoreRecyclerView) choose.findViewById(R.id.act_chooseaddr_recycler)).getRecyclerView();
        // Waits until at least ten nearby places have loaded. The first row must then equal the
        // nearest place that nearest() returns for the same point.
        AppHost.waitFor("the places near me", () -> places.getAdapter().getItemCount() >= 10);
        assertEquals(nearest(22.665245, 114.04094), AppHost.find(AppHost.rows(places).get(0), TextView.class).getText().toString());
        EditText search = choose.findViewById(R.id.act_chooseaddr_edit_search);
        search.setText("精酿");
        // A keyword search replaces the list, and exactly one match is expected.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitFor("the place found", () -> places.getAdapter().getItemCount() == 1);
        AppHost.tap(AppHost.rows(places).get(0));
        AppHost.screen(PublishActivity.class);
        assertEquals("夜猫子精酿", text(publish, R.id.act_publish_txt_address));

        ((EditText) publish.findViewById(R.id.act_publish_edit_content)).setText("在这里喝一杯" + me.phone);
        AppHost.tap(publish.findViewById(R.id.act_base_txt_right));
        AppHost.screen(MainActivity.class);
        // The post is read back from the server, and its content, tagged with the user's phone,
        // and its address must match what was sent.
        JsonObject post = Backend.ok("showController/showList", "userId", me.id, "token", me.token, "type", 2).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("在这里喝一杯" + me.phone, post.get("content").getAsString());
        assertEquals("夜猫子精酿", post.get("address").getAsString());
    }

    /**
     * The first radar scan asks for the filter (women, 在家里); it is kept and the next entry scans at once with it,
     * showing only those people; the centre icon reopens the filter with the kept choice, and 不限 on both shows them all.
     */
    @Test
    public void radarFilter() throws Exception {
        // Random coordinates, latitude 30 to 35 and longitude 100 to 105, make it unlikely that
        // users placed by other runs show up near this point.
        double lat = 30 + new Random().nextDouble() * 5, lng = 100 + new Random().nextDouble() * 5;
        User me = Backend.newUser("雷达", 0), work = Backend.newUser("上班的她", 1), man = Backend.newUser("在家的他", 0), home = Backend.newUser("在家的她", 1);
        for (User u : new User[]{work, man}) Backend.locate(u, lat + 0.0005, lng);
        Backend.locate(home, lat + 0.001, lng); // the radar shows the nearest first: without the filter they would come before her
        // Gives the working woman a state, so she matches the female filter but is expected to be
        // dropped by the 在家里 filter. The man is dropped by sex.
        Backend.ok("userController/setUserState", "userId", work.id, "token", work.token, "stateId", 3);
        AppHost.place(lat, lng);
        MainActivity main = AppHost.login(me);
        // The scan must not start before the app has taken the placed latitude.
        AppHost.waitFor("the location", () -> JYYApplication.latitude == lat);
        // On the first radar use the flag is true, so the tile opens the filter screen instead of
        // scanning.
        assertEquals(true, SPUtils.get(main, "isRadarFirst", false));
        View radarTile = main.findViewById(R.id.header_frag_home_linear_radar);
        AppHost.tap(radarTile);
        RadarStateActivity filter = AppHost.screen(RadarStateActivity.class);
        ((RadioGroup) filter.findViewById(R.id.act_radarstate_radiogroup_sex)).check(R.id.act_radarstate_radio_female);
        ((RadioGroup) filter.findViewById(R.id.act_radarstate_radiogroup_status)).check(R.id.act_radarstate_radio_home);
        AppHost.tap(filter.findViewById(R.id.act_radarstate_btn_commit));
        AppHost.tap(AppHost.screen(RadarScanActivity.class).findViewById(R.id.act_radarscan_txt_exit));
        AppHost.screen(MainActivity.class);
        // After committing, the filter is stored in preferences: sex 1 for female and the status
        // text. The first-use flag is also cleared.
        assertEquals(1, SPUtils.get(main, "sex", 2));
        assertEquals("在家里", SPUtils.get(main, "status", ""));
        assertEquals(false, SPUtils.get(main, "isRadarFirst", true));

        // With the flag cleared, the same tile now opens the scan directly with the stored filter.
        AppHost.tap(radarTile);
        RadarScanActivity radar = AppHost.screen(RadarScanActivity.class);
        View scan = radar.findViewById(R.id.act_radarscan_scanlayout);
        // Avatars in the scan layout use the user id as their view id, so each person is looked up
        // with findViewById.
        AppHost.waitFor("her avatar", () -> scan.findViewById(home.id));
        assertTrue(AppHost.top() == radar);
        assertNull(scan.findViewById(work.id));
        assertNull(scan.findViewById(man.id));
        assertEquals("在家里", ((TextView) scan.findViewById(home.id)).getText().toString());
        AppHost.tap(radar.findViewById(R.id.act_radarscan_image_icon));
        filter = AppHost.screen(RadarStateActivity.class);
        RadioGroup sex = filter.findViewById(R.id.act_radarstate_radiogroup_sex), status = filter.findViewById(R.id.act_radarstate_radiogroup_status);
        // Reopening the filter from the centre icon must preselect the stored choices.
        assertEquals(R.id.act_radarstate_radio_female, sex.getCheckedRadioButtonId());
        assertEquals(R.id.act_radarstate_radio_home, status.getCheckedRadioButtonId());
        sex.check(R.id.act_radarstate_radio_all);
        status.check(R.id.act_radarstate_radio_anystate);
        AppHost.tap(filter.findViewById(R.id.act_radarstate_btn_commit));
        AppHost.screen(RadarScanActivity.class);
        AppHost.waitFor("all their avatars", () -> scan.findViewById(work.id) != null && scan.findViewById(man.id) != null && scan.findViewById(home.id) != null);
        // 不限 on both groups stores sex 2 and an empty status. The defaults passed to get differ
        // from those values, so a missing key would fail the check.
        assertEquals(2, SPUtils.get(main, "sex", -1));
        assertEquals("", SPUtils.get(main, "status", "?"));
    }

    /** The phone's contacts, for the address book test. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so a test can fill it before the provider is created. It is shared between
         * tests, so each test clears it first.
         */
        static final List<String> numbers = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String n : numbers) c.addRow(new Object[]{n});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Search friends -> 通讯录好友: the contacts who use the app (not me, not strangers' numbers) open their profile. */
    @Test
    public void addressBook() throws Exception {
        User me = Backend.newUser("有通讯录", 0), friend = Backend.newUser("通讯录里的人", 1);
        String p = friend.phone;
        Contacts.numbers.clear();
        // The friend's number is written with a country prefix, a space and dashes, so the app
        // must normalize it to match. The user's own number and a number meant to match no user
        // must not be listed.
        Contacts.numbers.addAll(Arrays.asList("+86 " + p.substring(0, 3) + "-" + p.substring(3, 7) + "-" + p.substring(7), me.phone, "10000000000"));
        // Registers the provider under the contacts authority, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The permission is granted before the screen opens, so the book is read without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        MainActivity main = AppHost.login(me);
        AppHost.tap(main.findViewById(R.id.act_main_linear_message));
        AppHost.tap(main.findViewById(R.id.frag_message_image_add));
        AppHost.tap(AppHost.screen(SearchFriendActivity.class).findViewById(R.id.header_act_searchfriend_linear));
        AddressBookActivity book = AppHost.screen(AddressBookActivity.class);
        RecyclerView list = book.findViewById(R.id.act_addressbook_recycler);
        AppHost.waitFor("the contacts found", () -> list.getAdapter().getItemCount() > 0);
        List<View> rows = AppHost.rows(list);
        // Of the three numbers, only the friend yields a row.
        assertEquals(1, rows.size());
        assertEquals("通讯录里的人", text(rows.get(0), R.id.item_act_searchfriend_txt_nickname));
        AppHost.tap(rows.get(0));
        HomePageActivity home = AppHost.screen(HomePageActivity.class);
        // The profile opened from the row must be the friend's, judged by the userId extra.
        assertEquals(friend.id, home.getIntent().getIntExtra("userId", 0));
        AppHost.waitFor("the profile", () -> text(home, R.id.act_homepage_txt_name).equals("通讯录里的人"));
    }

    /** A photo of the wall opens the picture pager at that photo; it pages on and a tap closes it. */
    @Test
    public void picturePager() throws Exception {
        User me = Backend.newUser("看图", 0);
        for (int i = 0; i < 3; i++) {
            // Each upload is a PNG of a different width, so the three photos differ. Base64 is
            // used because the server takes the image as text.
            Backend.ok("photoWallController/uploadPhoto", "userId", me.id, "token", me.token, "img", Base64.getEncoder().encodeToString(AppHost.png(10 + i, 10)));
        }
        List<String> wall = new ArrayList<>();
        for (com.google.gson.JsonElement e : Backend.ok("photoWallController/getMyPhotoWall", "userId", me.id).getAsJsonArray()) {
            // Inserting at the front builds the wall in the reverse of the server's order. That
            // reversed list is what the pager is expected to receive.
            wall.add(0, e.getAsJsonObject().get("bigPic").getAsString());
        }
        MainActivity main = AppHost.login(me);
        AppHost.tap(AppHost.tab(main, R.id.act_main_linear_zdf, MeFragment.class).findViewById(R.id.frag_me_relative_photo));
        PhotoWallActivity photos = AppHost.screen(PhotoWallActivity.class);
        RecyclerView grid = ((PullLoadMoreRecyclerView) photos.findViewById(R.id.act_photowall_recycler)).getRecyclerView();
        AppHost.waitFor("the photos", () -> grid.getAdapter().getItemCount() == 3);
        // Tapping the second photo must open the pager at index 1, which the indicator shows as
        // 2/3.
        AppHost.tap(AppHost.rows(grid).get(1));

        ImagePagerActivity pager = AppHost.screen(ImagePagerActivity.class);
        assertEquals(wall, Arrays.asList(pager.getIntent().getStringArrayExtra("image_urls")));
        ViewPager vp = pager.findViewById(R.id.act_imagepager_vp);
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2/3", text(pager, R.id.act_imagepager_txt_indicator));
        // Paging updates the indicator without waiting.
        vp.setCurrentItem(2);
        assertEquals("3/3", text(pager, R.id.act_imagepager_txt_indicator));
        // A tap on a page closes the pager and returns to the photo wall.
        AppHost.tap(vp.getChildAt(0));
        AppHost.screen(PhotoWallActivity.class);
    }

    /** The register screen's 法律声明 opens its text. */
    @Test
    public void legalNotice() throws Exception {
        // AccountTest.openLogin supplies the login screen, whose register button leads to the
        // register screen.
        AppHost.tap(AccountTest.openLogin().findViewById(R.id.act_login_btn_register));
        AppHost.tap(AppHost.screen(RegisterActivity.class).findViewById(R.id.act_register_txt_legal));
        List<String> texts = AppHost.texts(AppHost.screen(LegalNoticeActivity.class));
        assertTrue(texts.contains("法律声明"));
        // Matches the opening of the first clause by prefix, since the full text is long.
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("一、用户注册时应提供真实")));
    }

    /**
     * The address book answers a refused permission, an empty book and a book without users of the app
     * each with its own notice.
     */
    @Test
    public void addressBookNotices() throws Exception {
        MainActivity main = AppHost.login(Backend.newUser("没朋友", 0));
        AppHost.tap(main.findViewById(R.id.act_main_linear_message));
        AppHost.tap(main.findViewById(R.id.frag_message_image_add));
        SearchFriendActivity search = AppHost.screen(SearchFriendActivity.class);
        // With the list empty and no permission granted yet, opening the book must ask for
        // READ_CONTACTS alone.
        Contacts.numbers.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppHost.tap(search.findViewById(R.id.header_act_searchfriend_linear));
        AddressBookActivity book = AppHost.screen(AddressBookActivity.class);
        String[] asked = shadowOf(book).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(android.Manifest.permission.READ_CONTACTS), Arrays.asList(asked));
        // Answers the request as denied, using -1, which is the PERMISSION_DENIED value, and
        // expects the refusal toast.
        book.onRequestPermissionsResult(shadowOf(book).getLastRequestedPermission().requestCode, asked, new int[]{-1});
        assertEquals("没有读取通讯录的权限", ShadowToast.getTextOfLatestToast());
        AppHost.tap(book.findViewById(R.id.act_base_linear_left));

        // With the permission granted and no contacts, the empty-book toast appears as soon as the
        // screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        AppHost.tap(AppHost.screen(SearchFriendActivity.class).findViewById(R.id.header_act_searchfriend_linear));
        book = AppHost.screen(AddressBookActivity.class);
        assertEquals("通讯录中没有联系人", ShadowToast.getTextOfLatestToast());
        AppHost.tap(book.findViewById(R.id.act_base_linear_left));

        // A number that matches no user is expected to produce the no-registered-friends notice.
        // That answer comes from the server, so the test waits for it.
        Contacts.numbers.add("10000000000");
        AppHost.tap(AppHost.screen(SearchFriendActivity.class).findViewById(R.id.header_act_searchfriend_linear));
        AppHost.screen(AddressBookActivity.class);
        AppHost.waitFor("the notice", () -> "通讯录中暂无已注册的好友".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Logs in, goes from the Me tab to My wealth, then through the header's right text to the gold
     * packages. It taps the package at the given row index and returns the payment screen that
     * opens.
     */
    static RechargeWayActivity openRecharge(User me, int item) throws Exception {
        MainActivity main = AppHost.login(me);
        AppHost.tap(AppHost.tab(main, R.id.act_main_linear_zdf, MeFragment.class).findViewById(R.id.frag_me_linear_wealth));
        AppHost.tap(AppHost.screen(MyWealthActivity.class).findViewById(R.id.act_base_txt_right));
        GetGoldActivity getGold = AppHost.screen(GetGoldActivity.class);
        AppHost.tap(AppHost.row(getGold.findViewById(R.id.act_getgold_recycler), item));
        return AppHost.screen(RechargeWayActivity.class);
    }

    /** The place nearest to the point, as AMap's place search (the backend replacement) answers. */
    static String nearest(double lat, double lng) throws Exception {
        // Calls the place service around the point, with longitude before latitude as that service
        // expects. It returns the name of the first entry in pois. The request uses the network
        // and throws if the call or the parse fails.
        try (InputStreamReader in = new InputStreamReader(new URL("http://restapi.amap.com/v3/place/around?location=" + lng + "," + lat).openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("pois").get(0).getAsJsonObject().get("name").getAsString();
        }
    }

    /** What Glide was last asked to show in the view (its request's model). */
    static Object glideModel(ImageView v) throws Exception {
        // Relies on the view's tag holding the image request, which declares a field named model.
        // A view with no tag throws NullPointerException, and a request class without that
        // declared field throws NoSuchFieldException.
        Object request = v.getTag();
        Field model = request.getClass().getDeclaredField("model");
        // The field is private, so reflection must make it accessible before it can be read.
        model.setAccessible(true);
        return model.get(request);
    }
}
