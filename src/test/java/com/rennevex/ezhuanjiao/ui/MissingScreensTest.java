package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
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

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs the once-missing screens complete: profile editor, recharge, shop detail, post place, radar filter, address book, picture pager, legal notice. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        AppHost.servers();
    }

    @After
    public void tearDown() {
        for (String k : new String[]{"amap.latitude", "amap.longitude", "amap.city"}) System.clearProperty(k);
    }

    /**
     * J42: Me header -> profile editor: a new nickname (an empty one is refused) through ModifyMyInfoActivity,
     * a birthday from the date picker, a head picture from the gallery, uploaded; all saved and shown on Me.
     */
    @Test
    public void editMyProfile() throws Exception {
        User me = Backend.newUser("旧名字", 0);
        MainActivity main = AppHost.login(me);
        View meTab = tab(main, R.id.act_main_linear_zdf, MeFragment.class);
        AppHost.tap(meTab.findViewById(R.id.frag_me_relative_myinfo));
        EditMyInfoActivity edit = AppHost.screen(EditMyInfoActivity.class);

        AppHost.tap(edit.findViewById(R.id.act_editmyinfo_relative_nickname));
        ModifyMyInfoActivity modify = AppHost.screen(ModifyMyInfoActivity.class);
        EditText content = modify.findViewById(R.id.act_modifymyinfo_edit_content);
        assertEquals("旧名字", content.getText().toString());
        content.setText(" ");
        AppHost.tap(modify.findViewById(R.id.act_modifymyinfo_btn_commit));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        content.setText("新名字");
        AppHost.tap(modify.findViewById(R.id.act_modifymyinfo_btn_commit));
        AppHost.screen(EditMyInfoActivity.class);
        assertEquals("新名字", text(edit, R.id.act_editmyinfo_txt_nickname));

        AppHost.tap(edit.findViewById(R.id.act_editmyinfo_relative_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1995, 5, 15);
        AppHost.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.waitFor("the birthday", () -> text(edit, R.id.act_editmyinfo_txt_birthday).equals("1995-06-15  双子座"));

        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "head.png");
        png.getParentFile().mkdirs();
        Files.write(png.toPath(), png(40, 40));
        AppHost.tap(edit.findViewById(R.id.act_editmyinfo_relative_head));
        MultiImageSelectorActivity gallery = AppHost.screen(MultiImageSelectorActivity.class);
        ListView pictures = find(gallery.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < pictures.getCount(); i++) pictures.setItemChecked(i, "head.png".equals(pictures.getItemAtPosition(i)));
        click(gallery, "完成");
        AppHost.screen(EditMyInfoActivity.class);
        String head = AppHost.waitFor("the head picture saved", () -> JYYApplication.myself.headImgUrl.contains("/jyyServer/upload/") ? JYYApplication.myself.headImgUrl : null);
        assertEquals(head, glideModel(edit.findViewById(R.id.act_editmyinfo_image_head)));

        JsonObject saved = Backend.ok("userController/getOtherPepleUserInfo", "userId", me.id, "loginUserId", me.id, "token", me.token).getAsJsonObject();
        assertEquals("新名字", saved.get("nickname").getAsString());
        assertEquals("1995-06-15", new SimpleDateFormat("yyyy-MM-dd").format(saved.get("birthday").getAsLong() * 1000));
        assertEquals(head, saved.get("headImgUrl").getAsString());

        AppHost.tap(edit.findViewById(R.id.act_base_linear_left));
        AppHost.screen(MainActivity.class);
        assertEquals("新名字", text(meTab, R.id.frag_me_txt_name));
        assertEquals("双子座", text(meTab, R.id.frag_me_txt_xingzuo));
        assertEquals(head, glideModel(meTab.findViewById(R.id.frag_me_image_icon)));
    }

    /**
     * J34: My wealth -> 充值金币 -> a package -> pay with Alipay, then WeChat Pay: neither pays here, the screen
     * says so, the gold stays and the orders stay unpaid on the backend.
     */
    @Test
    public void rechargeShownUnpaid() throws Exception {
        User me = Backend.newUser("想充值", 1);
        RechargeWayActivity pay = openRecharge(me, 1);
        assertEquals("2100金币（赠送600金币）", text(pay, R.id.act_rechargeway_txt_gold));
        assertEquals("支付金额：30元", text(pay, R.id.act_rechargeway_txt_account));

        AppHost.tap(pay.findViewById(R.id.act_rechargeway_btn_pay));
        AppHost.waitFor("Alipay's answer", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
        String aliOrder = logged("plcgo getorder", "out_trade_no\\W+(\\w+)");
        ((RadioGroup) pay.findViewById(R.id.act_rechargeway_radiogroup)).check(R.id.act_rechargeway_radio_wechat);
        AppHost.tap(pay.findViewById(R.id.act_rechargeway_btn_pay));
        AppHost.waitFor("WeChat's answer", () -> "支付失败，请确认已安装微信".equals(ShadowToast.getTextOfLatestToast()));
        String wxOrder = logged("plcgo wechat getorder", "prepayid\\W+(\\w+)");

        assertTrue(AppHost.top() == pay);
        assertEquals(me.gold, JYYApplication.myself.gold);
        assertEquals(me.gold, gold(me));
        assertEquals("订单未支付", Backend.post("payController/payFinished", "userId", me.id, "token", me.token, "orderNo", aliOrder).get("errorMsg").getAsString());
        assertEquals("订单未支付", Backend.post("payController/wechatCheckResult", "userId", me.id, "token", me.token, "orderNo", wxOrder).get("errorMsg").getAsString());
    }

    /** Alipay answering paid, for the test below only. */
    @Implements(com.alipay.sdk.app.PayTask.class)
    public static class PaidAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            Matcher m = Pattern.compile("out_trade_no\\W+(\\w+)").matcher(orderInfo);
            assertTrue(m.find());
            Map<String, String> r = new HashMap<>();
            r.put("resultStatus", "9000");
            r.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + m.group(1) + "\"}}");
            return r;
        }
    }

    /** J34 with Alipay answering paid: the backend confirms, the gold rises on My wealth and on Me. */
    @Test
    @Config(shadows = PaidAlipay.class)
    public void rechargePaidWithAlipay() throws Exception {
        User me = Backend.newUser("已充值", 0);
        RechargeWayActivity pay = openRecharge(me, 0);
        assertEquals("480金币", text(pay, R.id.act_rechargeway_txt_gold));
        AppHost.tap(pay.findViewById(R.id.act_rechargeway_btn_pay));
        GetGoldActivity getGold = AppHost.screen(GetGoldActivity.class);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        int gold = me.gold + 480;
        assertEquals(gold, gold(me));
        assertEquals(gold, JYYApplication.myself.gold);
        AppHost.tap(getGold.findViewById(R.id.act_base_linear_left));
        MyWealthActivity wealth = AppHost.screen(MyWealthActivity.class);
        assertTrue(AppHost.texts(wealth).contains("金币余额: " + gold));
        AppHost.tap(wealth.findViewById(R.id.act_base_linear_left));
        MainActivity main = AppHost.screen(MainActivity.class);
        assertEquals("" + gold, text(fragment(main, MeFragment.class), R.id.frag_me_txt_gold));
    }

    /** J26: the home banner opens the shop's detail with its managers; 在这里组局 starts a party there. */
    @Test
    public void shopDetail() throws Exception {
        MainActivity main = AppHost.login(Backend.newUser("找店的人", 0));
        ViewGroup banner = AppHost.waitFor("the banner", () -> {
            ViewPager vp = find(main.findViewById(R.id.header_frag_home_loopview), ViewPager.class);
            return vp != null && vp.getChildCount() > 0 ? vp : null;
        });
        AppHost.tap(banner.getChildAt(0));
        ZDFListDetailActivity detail = AppHost.screen(ZDFListDetailActivity.class);
        JsonObject shop = Backend.ok("shopController/getShopById", "shopId", detail.getIntent().getIntExtra("shopId", 0),
                "userId", JYYApplication.myself.id, "token", JYYApplication.myself.token).getAsJsonObject();
        String name = shop.get("name").getAsString();
        AppHost.waitFor("the shop", () -> text(detail, R.id.act_zdflistdetail_txt_name).equals(name));
        assertEquals("地址：" + shop.get("address").getAsString(), text(detail, R.id.act_zdflistdetail_txt_address));
        assertEquals(shop.getAsJsonArray("cardList").size() > 0, detail.findViewById(R.id.act_zdflistdetail_relative_member).isShown());
        JsonArray managers = shop.getAsJsonArray("mnrList");
        assertTrue(managers.size() > 0);
        List<View> rows = rows(detail.findViewById(R.id.act_zdflistdetail_recycler_creator));
        assertEquals(managers.size(), rows.size());
        assertEquals(managers.get(0).getAsJsonObject().get("name").getAsString(), text(rows.get(0), R.id.item_act_zdflistdetail_text_creator));

        AppHost.tap(detail.findViewById(R.id.act_zdflistdetail_btn_createparty));
        CreatePartyActivity party = AppHost.screen(CreatePartyActivity.class);
        assertEquals(name, text(party, R.id.act_createparty_txt_place));
    }

    /** J38: a post's place: 所在位置 lists places near me and finds one by keyword; the chosen place shows and goes with the post. */
    @Test
    public void postWithAPlace() throws Exception {
        User me = Backend.newUser("有地点", 1);
        locateDevice(22.665245, 114.04094);
        MainActivity main = AppHost.login(me);
        AppHost.waitFor("the location", () -> JYYApplication.latitude != 0);
        AppHost.tap(tab(main, R.id.act_main_linear_discover, XYXFragment.class).findViewById(R.id.head_frag_xyx_linear_publish));
        PublishActivity publish = AppHost.screen(PublishActivity.class);
        AppHost.tap(publish.findViewById(R.id.act_publish_relative_chooseplace));
        ChooseAddrActivity choose = AppHost.screen(ChooseAddrActivity.class);
        RecyclerView places = ((PullLoadMoreRecyclerView) choose.findViewById(R.id.act_chooseaddr_recycler)).getRecyclerView();
        AppHost.waitFor("the places near me", () -> places.getAdapter().getItemCount() >= 10);
        assertEquals(nearest(22.665245, 114.04094), firstText(rows(places).get(0)));
        EditText search = choose.findViewById(R.id.act_chooseaddr_edit_search);
        search.setText("精酿");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.waitFor("the place found", () -> places.getAdapter().getItemCount() == 1);
        AppHost.tap(rows(places).get(0));
        AppHost.screen(PublishActivity.class);
        assertEquals("夜猫子精酿", text(publish, R.id.act_publish_txt_address));

        ((EditText) publish.findViewById(R.id.act_publish_edit_content)).setText("在这里喝一杯" + me.phone);
        AppHost.tap(publish.findViewById(R.id.act_base_txt_right));
        AppHost.screen(MainActivity.class);
        JsonObject post = Backend.ok("showController/showList", "userId", me.id, "token", me.token, "type", 2).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("在这里喝一杯" + me.phone, post.get("content").getAsString());
        assertEquals("夜猫子精酿", post.get("address").getAsString());
    }

    /** J25: the first radar scan asks for the filter (women, 在家里); it is kept and the scan shows only those people. */
    @Test
    public void radarFilter() throws Exception {
        double lat = 30 + new Random().nextDouble() * 5, lng = 100 + new Random().nextDouble() * 5;
        User me = Backend.newUser("雷达", 0), work = Backend.newUser("上班的她", 1), man = Backend.newUser("在家的他", 0), home = Backend.newUser("在家的她", 1);
        for (User u : new User[]{work, man}) Backend.locate(u, lat + 0.0005, lng);
        Backend.locate(home, lat + 0.001, lng); // the radar shows the nearest first: without the filter they would come before her
        Backend.ok("userController/setUserState", "userId", work.id, "token", work.token, "stateId", 3);
        locateDevice(lat, lng);
        MainActivity main = AppHost.login(me);
        AppHost.waitFor("the location", () -> JYYApplication.latitude != 0);
        assertEquals(true, SPUtils.get(main, "isRadarFirst", false));
        AppHost.tap(fragment(main, HomeFragment1.class).findViewById(R.id.header_frag_home_linear_radar));
        RadarStateActivity filter = AppHost.screen(RadarStateActivity.class);
        ((RadioGroup) filter.findViewById(R.id.act_radarstate_radiogroup_sex)).check(R.id.act_radarstate_radio_female);
        ((RadioGroup) filter.findViewById(R.id.act_radarstate_radiogroup_status)).check(R.id.act_radarstate_radio_home);
        AppHost.tap(filter.findViewById(R.id.act_radarstate_btn_commit));
        RadarScanActivity radar = AppHost.screen(RadarScanActivity.class);
        assertEquals(1, SPUtils.get(main, "sex", 2));
        assertEquals("在家里", SPUtils.get(main, "status", ""));
        assertEquals(false, SPUtils.get(main, "isRadarFirst", true));

        View scan = radar.findViewById(R.id.act_radarscan_scanlayout);
        AppHost.waitFor("her avatar", () -> scan.findViewById(home.id));
        assertNull(scan.findViewById(work.id));
        assertNull(scan.findViewById(man.id));
        assertEquals("在家里", ((TextView) scan.findViewById(home.id)).getText().toString());
    }

    /** The phone's contacts, for the address book test. */
    public static class Contacts extends ContentProvider {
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

    /** J30: search friends -> 通讯录好友: the contacts who use the app (not me, not strangers' numbers) open their profile. */
    @Test
    public void addressBook() throws Exception {
        User me = Backend.newUser("有通讯录", 0), friend = Backend.newUser("通讯录里的人", 1);
        String p = friend.phone;
        Contacts.numbers.clear();
        Contacts.numbers.addAll(Arrays.asList("+86 " + p.substring(0, 3) + "-" + p.substring(3, 7) + "-" + p.substring(7), me.phone, "10000000000"));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        MainActivity main = AppHost.login(me);
        AppHost.tap(main.findViewById(R.id.act_main_linear_message));
        AppHost.tap(main.findViewById(R.id.frag_message_image_add));
        AppHost.tap(AppHost.screen(SearchFriendActivity.class).findViewById(R.id.header_act_searchfriend_linear));
        AddressBookActivity book = AppHost.screen(AddressBookActivity.class);
        RecyclerView list = book.findViewById(R.id.act_addressbook_recycler);
        AppHost.waitFor("the contacts found", () -> list.getAdapter().getItemCount() > 0);
        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals("通讯录里的人", text(rows.get(0), R.id.item_act_searchfriend_txt_nickname));
        AppHost.tap(rows.get(0));
        HomePageActivity home = AppHost.screen(HomePageActivity.class);
        assertEquals(friend.id, home.getIntent().getIntExtra("userId", 0));
        AppHost.waitFor("the profile", () -> text(home, R.id.act_homepage_txt_name).equals("通讯录里的人"));
    }

    /** J43's pictures: a photo of the wall opens the picture pager at that photo; it pages on and a tap closes it. */
    @Test
    public void picturePager() throws Exception {
        User me = Backend.newUser("看图", 0);
        for (int i = 0; i < 3; i++) {
            Backend.ok("photoWallController/uploadPhoto", "userId", me.id, "token", me.token, "img", Base64.getEncoder().encodeToString(png(10 + i, 10)));
        }
        List<String> wall = new ArrayList<>();
        for (com.google.gson.JsonElement e : Backend.ok("photoWallController/getMyPhotoWall", "userId", me.id).getAsJsonArray()) {
            wall.add(0, e.getAsJsonObject().get("bigPic").getAsString());
        }
        MainActivity main = AppHost.login(me);
        AppHost.tap(tab(main, R.id.act_main_linear_zdf, MeFragment.class).findViewById(R.id.frag_me_relative_photo));
        PhotoWallActivity photos = AppHost.screen(PhotoWallActivity.class);
        RecyclerView grid = ((PullLoadMoreRecyclerView) photos.findViewById(R.id.act_photowall_recycler)).getRecyclerView();
        AppHost.waitFor("the photos", () -> grid.getAdapter().getItemCount() == 3);
        AppHost.tap(rows(grid).get(1));

        ImagePagerActivity pager = AppHost.screen(ImagePagerActivity.class);
        assertEquals(wall, Arrays.asList(pager.getIntent().getStringArrayExtra("image_urls")));
        ViewPager vp = pager.findViewById(R.id.act_imagepager_vp);
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2/3", text(pager, R.id.act_imagepager_txt_indicator));
        vp.setCurrentItem(2);
        assertEquals("3/3", text(pager, R.id.act_imagepager_txt_indicator));
        AppHost.tap(vp.getChildAt(0));
        AppHost.screen(PhotoWallActivity.class);
    }

    /** J2's legal notice: the register screen's 法律声明 opens its text. */
    @Test
    public void legalNotice() throws Exception {
        AppHost.launch();
        AppHost.tap(AppHost.screen(LoginSelectActivity.class).findViewById(R.id.act_loginselect_relative_phone));
        AppHost.tap(AppHost.screen(LoginActivity.class).findViewById(R.id.act_login_btn_register));
        AppHost.tap(AppHost.screen(RegisterActivity.class).findViewById(R.id.act_register_txt_legal));
        List<String> texts = AppHost.texts(AppHost.screen(LegalNoticeActivity.class));
        assertTrue(texts.contains("法律声明"));
        assertTrue(texts.stream().anyMatch(t -> t.startsWith("一、用户注册时应提供真实")));
    }

    /**
     * J42 rules: the editor shows job, hobby and signature as the backend has them; each opens the modifier with its
     * own title and value, and the saved value comes back to the editor (the signature to Me as well).
     */
    @Test
    public void profileFieldsEditedOneByOne() throws Exception {
        User me = Backend.newUser("有资料", 1);
        Backend.ok("userController/refinedInfo", "userId", me.id, "token", me.token, "job", "工程师", "hobby", "爬山", "autograph", "旧签名");
        View meTab = tab(AppHost.login(me), R.id.act_main_linear_zdf, MeFragment.class);
        AppHost.tap(meTab.findViewById(R.id.frag_me_relative_myinfo));
        EditMyInfoActivity edit = AppHost.screen(EditMyInfoActivity.class);
        AppHost.waitFor("job and hobby", () -> text(edit, R.id.act_editmyinfo_txt_job).equals("工程师") && text(edit, R.id.act_editmyinfo_txt_hobby).equals("爬山"));
        assertEquals("未设置", text(edit, R.id.act_editmyinfo_txt_birthday));
        Object[][] fields = {{R.id.act_editmyinfo_relative_job, R.id.act_editmyinfo_txt_job, "职业", "工程师", "厨师"},
                {R.id.act_editmyinfo_relative_hobby, R.id.act_editmyinfo_txt_hobby, "爱好", "爬山", "游泳"},
                {R.id.act_editmyinfo_relative_sign, R.id.act_editmyinfo_txt_sign, "个性签名", "旧签名", "新签名"}};
        for (Object[] f : fields) {
            AppHost.tap(edit.findViewById((int) f[0]));
            ModifyMyInfoActivity modify = AppHost.screen(ModifyMyInfoActivity.class);
            assertEquals(f[2], text(modify, R.id.act_modifymyinfo_txt_title));
            assertEquals(f[3], text(modify, R.id.act_modifymyinfo_edit_content));
            ((EditText) modify.findViewById(R.id.act_modifymyinfo_edit_content)).setText((String) f[4]);
            AppHost.tap(modify.findViewById(R.id.act_modifymyinfo_btn_commit));
            AppHost.screen(EditMyInfoActivity.class);
            assertEquals(f[4], text(edit, (int) f[1]));
        }
        JsonObject saved = Backend.ok("userController/getOtherPepleUserInfo", "userId", me.id, "loginUserId", me.id, "token", me.token).getAsJsonObject();
        assertEquals(Arrays.asList("厨师", "游泳", "新签名", "有资料"), Arrays.asList(saved.get("job").getAsString(),
                saved.get("hobby").getAsString(), saved.get("autograph").getAsString(), saved.get("nickname").getAsString()));
        AppHost.tap(edit.findViewById(R.id.act_base_linear_left));
        AppHost.screen(MainActivity.class);
        assertEquals("新签名", text(meTab, R.id.frag_me_txt_sign));
    }

    /**
     * J25 rules: once chosen, the filter is kept: the radar scans at once with it on the next entry; its centre
     * icon reopens the filter with the kept choice, and 不限 there shows the men too.
     */
    @Test
    public void radarFilterKeptAndChanged() throws Exception {
        double lat = 30 + new Random().nextDouble() * 5, lng = 110 + new Random().nextDouble() * 5;
        User me = Backend.newUser("常用雷达", 1), she = Backend.newUser("附近的她", 1), he = Backend.newUser("附近的他", 0);
        Backend.locate(she, lat, lng + 0.001);
        Backend.locate(he, lat, lng + 0.0005);
        locateDevice(lat, lng);
        MainActivity main = AppHost.login(me);
        AppHost.waitFor("the location", () -> JYYApplication.latitude != 0);
        View radarTile = fragment(main, HomeFragment1.class).findViewById(R.id.header_frag_home_linear_radar);
        AppHost.tap(radarTile);
        RadarStateActivity filter = AppHost.screen(RadarStateActivity.class);
        ((RadioGroup) filter.findViewById(R.id.act_radarstate_radiogroup_sex)).check(R.id.act_radarstate_radio_female);
        AppHost.tap(filter.findViewById(R.id.act_radarstate_btn_commit));
        AppHost.tap(AppHost.screen(RadarScanActivity.class).findViewById(R.id.act_radarscan_txt_exit));
        AppHost.screen(MainActivity.class);

        AppHost.tap(radarTile);
        RadarScanActivity radar = AppHost.screen(RadarScanActivity.class);
        View scan = radar.findViewById(R.id.act_radarscan_scanlayout);
        AppHost.waitFor("her avatar", () -> scan.findViewById(she.id));
        assertTrue(AppHost.top() == radar);
        assertNull(scan.findViewById(he.id));
        AppHost.tap(radar.findViewById(R.id.act_radarscan_image_icon));
        filter = AppHost.screen(RadarStateActivity.class);
        RadioGroup sex = filter.findViewById(R.id.act_radarstate_radiogroup_sex);
        assertEquals(R.id.act_radarstate_radio_female, sex.getCheckedRadioButtonId());
        assertEquals(R.id.act_radarstate_radio_anystate, ((RadioGroup) filter.findViewById(R.id.act_radarstate_radiogroup_status)).getCheckedRadioButtonId());
        sex.check(R.id.act_radarstate_radio_all);
        AppHost.tap(filter.findViewById(R.id.act_radarstate_btn_commit));
        AppHost.screen(RadarScanActivity.class);
        AppHost.waitFor("both avatars", () -> scan.findViewById(she.id) != null && scan.findViewById(he.id) != null);
        assertEquals(2, SPUtils.get(main, "sex", -1));
        assertEquals("", SPUtils.get(main, "status", "?"));
    }

    /** J26 rules: a shop found by name opens its detail; the member card opens the card, a manager's avatar the manager's profile. */
    @Test
    public void shopCardAndManager() throws Exception {
        MainActivity main = AppHost.login(Backend.newUser("看店卡", 0));
        AppHost.tap(fragment(main, HomeFragment1.class).findViewById(R.id.header_frag_home_linear_party));
        EditText search = AppHost.screen(ZDFActivity.class).findViewById(R.id.act_zdf_edit_search);
        search.setText("慢时光");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ZDFListActivity found = AppHost.screen(ZDFListActivity.class);
        RecyclerView list = ((PullLoadMoreRecyclerView) found.findViewById(R.id.act_zdflist_recycler)).getRecyclerView();
        AppHost.waitFor("the shop found", () -> list.getAdapter().getItemCount() == 1);
        AppHost.tap(rows(list).get(0));
        ZDFListDetailActivity detail = AppHost.screen(ZDFListDetailActivity.class);
        AppHost.waitFor("the shop", () -> text(detail, R.id.act_zdflistdetail_txt_name).equals("慢时光咖啡"));

        AppHost.tap(detail.findViewById(R.id.act_zdflistdetail_relative_member));
        MemberActivity card = AppHost.screen(MemberActivity.class);
        assertEquals("储值会员", text(card, R.id.act_member_txt_no));
        AppHost.tap(card.findViewById(R.id.act_base_linear_left));
        AppHost.screen(ZDFListDetailActivity.class);
        AppHost.tap(rows(detail.findViewById(R.id.act_zdflistdetail_recycler_creator)).get(0).findViewById(R.id.item_act_zdflistdetail_image_creator));
        HomePageActivity manager = AppHost.screen(HomePageActivity.class);
        AppHost.waitFor("the manager", () -> text(manager, R.id.act_homepage_txt_name).equals("小美"));
    }

    /**
     * J30 rules: the address book answers a refused permission, an empty book and a book without users of the app
     * each with its own notice.
     */
    @Test
    public void addressBookNotices() throws Exception {
        MainActivity main = AppHost.login(Backend.newUser("没朋友", 0));
        AppHost.tap(main.findViewById(R.id.act_main_linear_message));
        AppHost.tap(main.findViewById(R.id.frag_message_image_add));
        SearchFriendActivity search = AppHost.screen(SearchFriendActivity.class);
        Contacts.numbers.clear();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppHost.tap(search.findViewById(R.id.header_act_searchfriend_linear));
        AddressBookActivity book = AppHost.screen(AddressBookActivity.class);
        String[] asked = shadowOf(book).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(android.Manifest.permission.READ_CONTACTS), Arrays.asList(asked));
        book.onRequestPermissionsResult(shadowOf(book).getLastRequestedPermission().requestCode, asked, new int[]{-1});
        assertEquals("没有读取通讯录的权限", ShadowToast.getTextOfLatestToast());
        AppHost.tap(book.findViewById(R.id.act_base_linear_left));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        AppHost.tap(AppHost.screen(SearchFriendActivity.class).findViewById(R.id.header_act_searchfriend_linear));
        book = AppHost.screen(AddressBookActivity.class);
        assertEquals("通讯录中没有联系人", ShadowToast.getTextOfLatestToast());
        AppHost.tap(book.findViewById(R.id.act_base_linear_left));

        Contacts.numbers.add("10000000000");
        AppHost.tap(AppHost.screen(SearchFriendActivity.class).findViewById(R.id.header_act_searchfriend_linear));
        AppHost.screen(AddressBookActivity.class);
        AppHost.waitFor("the notice", () -> "通讯录中暂无已注册的好友".equals(ShadowToast.getTextOfLatestToast()));
    }

    static RechargeWayActivity openRecharge(User me, int item) throws Exception {
        MainActivity main = AppHost.login(me);
        AppHost.tap(tab(main, R.id.act_main_linear_zdf, MeFragment.class).findViewById(R.id.frag_me_linear_wealth));
        AppHost.tap(AppHost.screen(MyWealthActivity.class).findViewById(R.id.act_base_txt_right));
        GetGoldActivity getGold = AppHost.screen(GetGoldActivity.class);
        AppHost.tap(rows(((PullLoadMoreRecyclerView) getGold.findViewById(R.id.act_getgold_recycler)).getRecyclerView()).get(item));
        return AppHost.screen(RechargeWayActivity.class);
    }

    /** The place nearest to the point, as AMap's place search (the backend replacement) answers. */
    static String nearest(double lat, double lng) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL("http://restapi.amap.com/v3/place/around?location=" + lng + "," + lat).openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("pois").get(0).getAsJsonObject().get("name").getAsString();
        }
    }

    static int gold(User u) {
        return Backend.ok("giftController/getMoneyByUserId", "userId", u.id, "token", u.token).getAsJsonObject().get("gold").getAsInt();
    }

    /** The group the app logged (Log.e "tag ...") from its last reply with that tag. */
    static String logged(String tag, String regex) {
        String found = null;
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            Matcher m = Pattern.compile(regex).matcher(l.msg);
            if (l.msg.startsWith(tag) && m.find()) found = m.group(1);
        }
        assertNotNull(tag, found);
        return found;
    }

    static void locateDevice(double lat, double lng) {
        System.setProperty("amap.latitude", "" + lat);
        System.setProperty("amap.longitude", "" + lng);
        System.setProperty("amap.city", "深圳市");
    }

    /** A tab of the main screen, opened as the user taps it: its fragment's view. */
    static View tab(MainActivity main, int tab, Class<? extends Fragment> type) {
        AppHost.tap(main.findViewById(tab));
        return fragment(main, type);
    }

    static View fragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String firstText(View v) {
        TextView t = find(v, TextView.class);
        return t == null ? null : t.getText().toString();
    }

    /** The first view of the type in the tree, depth first. */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void click(Activity a, String label) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, label, View.FIND_VIEWS_WITH_TEXT);
        AppHost.tap(out.get(0));
    }

    /** The rows of a list, all laid out. */
    static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    /** What Glide was last asked to show in the view (its request's model). */
    static Object glideModel(ImageView v) throws Exception {
        Object request = v.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
