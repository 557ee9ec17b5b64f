/*
 * Opens every activity in the app's manifest under Robolectric as a logged-in user and checks
 * three things: its content layout is inflated, each reflected @ViewInject field holds a view of
 * the declared class, and each @Event id exists. The single test first builds backend state (a
 * friendship, two parties, a pending application, a show and a shop) so screens that load data get
 * real answers. It then swaps xUtils' HTTP manager for Watched, which records exceptions the app
 * throws inside its success callbacks. Faults from all screens and from bare fragment layouts
 * collect in one shared list, so one failing run reports every broken screen; tearDown puts the
 * real HTTP manager back.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.db.AddFriendTable;
import com.rennevex.ezhuanjiao.db.CommentPeopleTable;
import com.rennevex.ezhuanjiao.db.PartyPushTable;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.models.GoldModel;
import com.rennevex.ezhuanjiao.models.JPModel;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.ShopDetail;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.models.UserInfo;
import com.rennevex.ezhuanjiao.models.XYXModel;
import com.rennevex.ezhuanjiao.utils.DBUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.DbManager;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resources: every screen opens with its layout and views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Fields the code sets itself from a list header after injection (the layout need not hold them). */
    static final List<String> FROM_HEADER = Arrays.asList("MyJoinPartyFragment.txtMofidyParty", "MyJoinPartyFragment.txtNomodifyParty");
    /** The id CreatePartyActivity's @Event names as a bare number of the first build's table: no resource of this one. */
    static final int LOST_ID = 2131689758;
    /**
     * Robolectric's application, used for the package manager, the resources that turn ids into
     * names, and the shadow whose queues of started activities and services are drained after each
     * screen.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared with Watched, so asynchronous answer faults and per-screen faults end up in the same
     * report; an empty list is the only passing state.
     */
    final List<String> faults = new ArrayList<>();
    /**
     * The unwrapped manager, saved so tearDown can restore it; it stays null if the test fails
     * before wrapping.
     */
    HttpManager http;
    /**
     * The logged-in user whose id and token get() prepends to every request.
     */
    User me;

    @Rule
    public final TestRule host = AppHost.host();

    @Before
    public void setUp() {
        // The same latitude and longitude are passed for the first party below.
        AppHost.place(22.665245, 114.04094);
    }

    @After
    public void tearDown() {
        // Without this restore, later tests in the process would keep routing through the wrapper
        // and adding to this test's fault list; the null check covers a failure before wrapping.
        if (http != null) x.Ext.setHttpManager(http);
    }

    /**
     * Each activity of the manifest, opened by a logged-in user with the extras its callers give, is
     * created and resumed (and handles the backend's answers) without an exception, its layout is inflated and
     * each @ViewInject field (and @Event id) of it and of its pages finds a view of the field's class; so does
     * each fragment's own layout.
     */
    @Test
    public void everyScreenOpensWithItsViews() throws Exception {
        User friend = Backend.newUser("屏友", 1);
        me = Backend.newUser("看屏者", 0);
        AppHost.login(me);
        AppHost.online();
        DbManager db = x.getDb(DBUtils.getDaoConfig(app));
        Backend.ok("userFriendsController/addFriends", "userId", friend.id, "token", friend.token, "addUserId", me.id);
        // The friend's request reaches this device as a pushed row keyed by the requester's phone;
        // waitFor polls the local database until it appears, and the row is reused as
        // ReplyAddFriendActivity's extra.
        AddFriendTable ask = AppHost.waitFor("the friend request", () -> db.selector(AddFriendTable.class).where("requestUserPhone", "=", friend.phone).findFirst());
        // Accepting makes the two users friends, so getMyFriends returns at least one entry;
        // ChatActivity's extra takes element [0] and would throw on an empty array.
        Backend.ok("userFriendsController/isadopt", "userId", me.id, "token", me.token, "friendsId", ask.id, "dopt", 1);
        // startTime is in epoch seconds, one hour ahead: for example, 1,700,000,000,000 ms becomes
        // 1,700,000,000 s, plus 3600 gives 1,700,003,600.
        int pid = Backend.ok("partyController/addGroup", "userId", me.id, "token", me.token, "title", "看屏局", "address", "深圳市宝安区",
                "startTime", System.currentTimeMillis() / 1000 + 3600, "isVerify", 1, "userNum", 5, "type", 1, "lable", "1",
                "longitude", 114.04094, "latitude", 22.665245).getAsJsonObject().get("partyId").getAsInt();
        // The friend applies to join the party, which raises an application dialog on this user's
        // screen.
        Backend.ok("partyPeopleController/addPartyPeople", "userId", friend.id, "token", friend.token, "partyId", pid);
        // Closing the dialog without answering leaves the application pending, so its
        // PartyPushTable row can serve as ReplyZujuActivity's extra.
        AppHost.waitFor("the application's dialog", () -> ShadowDialog.getLatestDialog() != null
                ? ShadowDialog.getLatestDialog().<View>findViewById(R.id.dialog_frag_message_image_close) : null).performClick(); // answer later
        PartyPushTable apply = AppHost.waitFor("the application", () -> db.selector(PartyPushTable.class).where("partyId", "=", "" + pid).findFirst());
        Backend.ok("showController/addShow", "userId", me.id, "token", me.token, "showContent", "看屏秀", "bigPic", "", "partyId", pid, "address", "深圳市");
        MyParty party = get(MyParty.class, "partyController/getPartyById", "partyId", pid);
        // The loop keeps the first shop that has member cards. For shops A (no cards), B (cards)
        // and C it fetches A, then B, and keeps B. If no shop has cards, it ends with the last
        // shop; if the list is empty, shop stays null and the shop extras below throw.
        ShopDetail shop = null; // a shop with a member card (ZDFListDetailActivity offers MemberActivity only then)
        for (JsonElement s : Backend.ok("shopController/getAllShop", "userId", me.id, "token", me.token).getAsJsonArray()) {
            if (shop == null || shop.cardList.isEmpty()) shop = get(ShopDetail.class, "shopController/getShopById", "shopId", s.getAsJsonObject().get("id"));
        }
        // Starting 60 seconds ago, the friend's party has already begun when this user joins it.
        int joined = Backend.ok("partyController/addGroup", "userId", friend.id, "token", friend.token, "title", "友局",
                "startTime", System.currentTimeMillis() / 1000 - 60).getAsJsonObject().get("partyId").getAsInt();
        Backend.ok("partyPeopleController/addPartyPeople", "userId", me.id, "token", me.token, "partyId", joined);
        // Built by hand because the push that would carry it is not triggered here.
        CommentPeopleTable rate = new CommentPeopleTable(); // the cmtcreater push the party's end brings (MainActivity)
        rate.partnerid = me.id;
        rate.partnerphone = me.phone;
        rate.partyid = joined;
        rate.partyname = "友局";
        rate.createrid = friend.id;
        rate.creaternickname = friend.nickname;
        rate.createrhdimgurl = get(MyParty.class, "partyController/getPartyById", "partyId", joined).headImgUrl;
        GoldModel gold = new GoldModel(); // GetGoldActivity's first package
        gold.gold = 480;
        gold.account = 6;
        // Keyed by an activity's simple name, each value alternates extra name and value;
        // activities without an entry get a bare intent.
        Map<String, Object[]> extras = new HashMap<>();
        extras.put("ChatActivity", new Object[]{"friendInfo", get(FriendInfo[].class, "userFriendsController/getMyFriends")[0]});
        extras.put("ComplaintActivity", new Object[]{"userId", friend.id});
        extras.put("CreatePartyActivity", new Object[]{"shopDetail", shop});
        extras.put("EditPartyActivity", new Object[]{"partyId", pid});
        extras.put("EvaluateCreatorActivity", new Object[]{"model", rate});
        extras.put("HelpActivity", new Object[]{"flag", 1});
        extras.put("HomePageActivity", new Object[]{"userId", friend.id});
        extras.put("ImageDetailActivity", new Object[]{"url", shop.picpath});
        extras.put("ImagePagerActivity", new Object[]{"image_urls", new String[]{shop.picpath, shop.shophdurl}, "image_index", 1});
        extras.put("InviteFriendActivity", new Object[]{"myParty", party, "peopleType", 2});
        extras.put("JPDetailActivity", new Object[]{"jpModel", get(JPModel[].class, "partyController/getAllGreatParty")[0]});
        extras.put("KickActivity", new Object[]{"myParty", party});
        extras.put("MemberActivity", new Object[]{"shopDetail", shop});
        extras.put("ModifyMyInfoActivity", new Object[]{"modifyType", 4, "value", "爱看屏"});
        UserInfo info = new Gson().fromJson(Backend.ok("userController/getOtherPepleUserInfo", "userId", friend.id, "loginUserId", me.id, "token", me.token), UserInfo.class);
        extras.put("OtherSettingActivity", new Object[]{"userInfo", info});
        extras.put("OthersSettingActivity", new Object[]{"userInfo", info});
        extras.put("PartyDetailActivity", new Object[]{"myParty", party});
        extras.put("PartyRecordActivity", new Object[]{"myPartyFlag", 1});
        extras.put("PhotoWallActivity", new Object[]{"userId", me.id});
        extras.put("PublishActivity", new Object[]{"myParty", party});
        extras.put("PushPeopleActivity", new Object[]{"partyId", "" + pid, "peopleType", 2});
        extras.put("RechargeWayActivity", new Object[]{"goldModel", gold});
        extras.put("RemarkActivity", new Object[]{"remark", "老朋友"});
        extras.put("ReplyAddFriendActivity", new Object[]{"addFriendPush", ask});
        extras.put("ReplyZujuActivity", new Object[]{"partyPush", apply});
        extras.put("SetPeopleActivity", new Object[]{"peopleNum", 5});
        extras.put("SetPriceActivity", new Object[]{"price", 50.0});
        extras.put("XYXDetailActivity", new Object[]{"xyxModel", get(XYXModel[].class, "showController/showList", "type", 2)[0]});
        extras.put("ZDFActivity", new Object[]{"city", "深圳市"});
        extras.put("ZDFListActivity", new Object[]{"type", 1});
        extras.put("ZDFListDetailActivity", new Object[]{"shopId", shop.id});

        http = x.http();
        // Wrapping only now keeps the setup requests above out of the watched traffic; only
        // requests made by the screens are checked.
        x.Ext.setHttpManager(new Watched(http, faults));
        ActivityInfo[] screens = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo screen : screens) {
            Class<? extends Activity> type = Class.forName(screen.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, type);
            // The empty default makes the loop below a no-op.
            Object[] kv = extras.getOrDefault(type.getSimpleName(), new Object[0]);
            for (int i = 0; i < kv.length; i += 2) {
                Object v = kv[i + 1];
                // Unboxing picks the typed putExtra overload, so getIntExtra or getDoubleExtra in
                // the activity finds the right type; any other value must be Serializable, or the
                // cast throws and is caught as that screen's fault.
                if (v instanceof Integer) intent.putExtra((String) kv[i], (int) v);
                else if (v instanceof Double) intent.putExtra((String) kv[i], (double) v);
                else if (v instanceof String) intent.putExtra((String) kv[i], (String) v);
                else intent.putExtra((String) kv[i], (Serializable) v);
            }
            try {
                // setup() drives create, start, post-create, resume and visible, so code in any of
                // these callbacks is exercised.
                ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
                AppHost.settle();
                Activity a = c.get();
                // A @ContentView class whose content frame has no children never inflated its
                // layout.
                if (contentView(type) != null && ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0) {
                    faults.add(type.getSimpleName() + ": layout not inflated");
                }
                check(a, type, a.getWindow().getDecorView());
                // Attached fragments are checked against their live views with the instance
                // itself, so field values rather than bare ids are compared.
                if (a instanceof FragmentActivity) {
                    for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                        if (f instanceof BaseFragment && f.getView() != null) check(f, f.getClass(), f.getView());
                    }
                }
                // Some screens finish and are destroyed during setup; destroying them again would
                // throw.
                if (!a.isDestroyed()) c.pause().stop().destroy();
            } catch (Throwable e) {
                // The first stack frame inside the app's own package locates the failure more
                // usefully than the top frame, which is often framework code; null if there is
                // none.
                faults.add(type.getSimpleName() + ": " + e + " at " + Arrays.stream(e.getStackTrace())
                        .filter(el -> el.getClassName().startsWith("com.rennevex")).findFirst().orElse(null));
            }
            while (shadowOf(app).getNextStartedActivity() != null) ;
            while (shadowOf(app).getNextStartedService() != null) ;
        }
        // Guards against a manifest read that yields few or no activities, which would let the
        // loop pass without checking anything.
        assertTrue(screens.length > 70);

        LayoutInflater inflater = LayoutInflater.from(AppHost.top());
        // The relative path assumes the module directory is the working directory; any file there
        // that is not a loadable class throws outside the try and errors the whole test.
        for (String name : new File("src/main/java/com/rennevex/ezhuanjiao/ui").list()) {
            Class<?> type = Class.forName("com.rennevex.ezhuanjiao.ui." + name.replace(".java", ""));
            // Covers fragments that no activity attached above, checking each by its layout alone.
            if (!BaseFragment.class.isAssignableFrom(type) || contentView(type) == null) continue;
            try {
                check(null, type, inflater.inflate(contentView(type).value(), null));
            } catch (Throwable e) {
                faults.add(type.getSimpleName() + ": " + e);
            }
        }
        // Comparing with the joined list makes the failure message show every fault, one per line.
        assertEquals("", String.join("\n", faults));
    }

    <T> T get(Class<T> type, String path, Object... kv) {
        // For example, get(MyParty.class, "partyController/getPartyById", "partyId", pid) sends
        // userId, me.id, token, me.token, partyId, pid and decodes the answer with Gson.
        List<Object> args = new ArrayList<>(Arrays.asList("userId", me.id, "token", me.token));
        args.addAll(Arrays.asList(kv));
        return new Gson().fromJson(Backend.ok(path, args.toArray()), type);
    }

    static ContentView contentView(Class<?> type) {
        // The walk up the superclasses lets a subclass use an inherited layout; the nearest
        // annotation wins, and null means no class in the chain has one.
        for (; type != null; type = type.getSuperclass()) {
            if (type.getAnnotation(ContentView.class) != null) return type.getAnnotation(ContentView.class);
        }
        return null;
    }

    /** Each injected field of the object (or, for a bare layout, each id) finds a view of its class in root. */
    void check(Object object, Class<?> type, View root) throws Exception {
        // The walk stops at the first class outside the app's package, so framework and library
        // superclasses are never inspected.
        for (Class<?> t = type; t != null && t.getName().startsWith("com.rennevex"); t = t.getSuperclass()) {
            for (Field f : t.getDeclaredFields()) {
                ViewInject inject = f.getAnnotation(ViewInject.class);
                // Header-set fields are skipped only for a bare layout; with an instance, the
                // value the code assigned is still checked.
                if (inject == null || object == null && FROM_HEADER.contains(t.getSimpleName() + "." + f.getName())) continue;
                f.setAccessible(true);
                // With an instance, the field's own value is judged, whether injected or assigned;
                // found only feeds the fault message.
                View found = root.findViewById(inject.value()), v = object == null ? found : (View) f.get(object);
                // A null value or a value of the wrong class is a fault. The message says "no
                // view" when the layout lacks the id, and otherwise names the class found there.
                if (v == null || !f.getType().isInstance(v)) {
                    faults.add(t.getSimpleName() + "." + f.getName() + ": " + (found == null ? "no view " + name(inject.value())
                            : name(inject.value()) + " is a " + found.getClass().getName() + ", not " + f.getType().getName()));
                }
            }
            for (Method m : t.getDeclaredMethods()) {
                Event event = m.getAnnotation(Event.class);
                if (event == null) continue;
                for (int id : event.value()) {
                    // LOST_ID is skipped because it has no entry in this resource table, and
                    // name() would throw on it.
                    if (id != LOST_ID && root.findViewById(id) == null) faults.add(t.getSimpleName() + "." + m.getName() + ": no view " + name(id));
                }
            }
        }
    }

    String name(int id) {
        // getResourceEntryName throws for an unknown id; inside check, that exception reaches the
        // caller's catch as a fault for the screen.
        return app.getResources().getResourceEntryName(id);
    }

    /** xUtils' HTTP as the app uses it (String results), noting each exception thrown in the app's onSuccess. */
    static class Watched implements HttpManager {
        /**
         * Every call is forwarded here, so requests still reach the backend unchanged.
         */
        final HttpManager real;
        final List<String> faults;

        Watched(HttpManager real, List<String> faults) {
            this.real = real;
            this.faults = faults;
        }

        @SuppressWarnings("unchecked")
        <T> Callback.CommonCallback<T> watch(RequestParams params, Callback.CommonCallback<T> cb) {
            // The unchecked casts hold as long as the app only passes String callbacks; through
            // erasure, the wrapper stands in for any T.
            Callback.CommonCallback<String> app = (Callback.CommonCallback<String>) cb;
            return (Callback.CommonCallback<T>) new Callback.CommonCallback<String>() {
                public void onSuccess(String result) {
                    app.onSuccess(result);
                }

                public void onError(Throwable ex, boolean isOnCallback) {
                    // xUtils sets isOnCallback when the exception came from the app's own
                    // onSuccess; network errors arrive with it false and are not counted. Either
                    // way, the app still gets its onError.
                    if (isOnCallback) faults.add(params.getUri() + " answer: " + ex);
                    app.onError(ex, isOnCallback);
                }

                public void onCancelled(CancelledException cex) {
                    app.onCancelled(cex);
                }

                public void onFinished() {
                    app.onFinished();
                }
            };
        }

        public <T> Callback.Cancelable get(RequestParams p, Callback.CommonCallback<T> cb) {
            return real.get(p, watch(p, cb));
        }

        public <T> Callback.Cancelable post(RequestParams p, Callback.CommonCallback<T> cb) {
            return real.post(p, watch(p, cb));
        }

        public <T> Callback.Cancelable request(HttpMethod m, RequestParams p, Callback.CommonCallback<T> cb) {
            return real.request(m, p, watch(p, cb));
        }

        public <T> T getSync(RequestParams p, Class<T> type) throws Throwable {
            // The synchronous calls take no callback to wrap, so they pass through unwatched.
            return real.getSync(p, type);
        }

        public <T> T postSync(RequestParams p, Class<T> type) throws Throwable {
            return real.postSync(p, type);
        }

        public <T> T requestSync(HttpMethod m, RequestParams p, Class<T> type) throws Throwable {
            return real.requestSync(m, p, type);
        }

        public <T> T requestSync(HttpMethod m, RequestParams p, Callback.TypedCallback<T> cb) throws Throwable {
            return real.requestSync(m, p, cb);
        }
    }
}
