/*
 * Robolectric UI tests of the home tab: the feed's entries, the located city and its report to the
 * backend, the city picker with and without a position, and the status popup. setUp gives every
 * test the same position and address before login, and locationAndCity overrides the position with
 * its own. Each check reads what the backend answers through Backend and compares it with what a
 * tap opens, usually the extras of the next screen's intent. cityRow, choose and near are the
 * shared helpers for the city list, the status popup and the radar check.
 */
package com.rennevex.ezhuanjiao.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonElement;
import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.models.CityEntity;
import com.rennevex.ezhuanjiao.models.JPModel;
import com.rennevex.ezhuanjiao.models.User;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home jobs: the feed, my location and city, my status. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final TestRule host = AppHost.host();

    @Before
    public void setUp() {
        // Set before any login, so the app starts from this position unless a test places its own.
        AppHost.place(22.665245, 114.04094);
        // locationAndCity expects this same address to be stored under address in SPUtils.
        System.setProperty("amap.address", "广东省深圳市龙华区");
    }

    /** The home page shows the great parties, the banner, the notices and the recommended people; each leads to its page. */
    @Test
    public void homeFeed() throws Exception {
        MainActivity main = AppHost.login(Backend.newUser("看首页", 0));
        // The PullLoadMoreRecyclerView wraps the RecyclerView whose rows AppHost.row searches.
        RecyclerView rv = ((PullLoadMoreRecyclerView) main.findViewById(R.id.frag_home_recycler)).getRecyclerView();
        // The row is found by the party's name, then the tap lands on that text inside it.
        AppHost.tap(AppHost.row(rv, "观澜湖徒步挑战"), "观澜湖徒步挑战");
        // The detail receives the party as a serialized JPModel under the jpModel extra.
        assertEquals("观澜湖徒步挑战", ((JPModel) AppHost.screen(JPDetailActivity.class).getIntent().getSerializableExtra("jpModel")).partyName);
        // Closing the detail returns to the main screen for the next entry.
        AppHost.top().finish();

        TextView notice = (TextView) ((ViewFlipper) main.findViewById(R.id.frag_home_marqueeView)).getCurrentView();
        // Stays -1 if no notice from the backend has the shown name, which then fails the equality
        // below; with repeated names the last match wins.
        int noticed = -1;
        for (JsonElement n : Backend.post("partyController/getGreatPartyNotice").getAsJsonArray("result")) {
            if (n.getAsJsonObject().get("name").getAsString().equals(notice.getText().toString())) noticed = n.getAsJsonObject().get("id").getAsInt();
        }
        AppHost.tap(notice);
        // The notice must open the party whose id belongs to the shown name.
        assertEquals(noticed, ((JPModel) AppHost.screen(JPDetailActivity.class).getIntent().getSerializableExtra("jpModel")).id);
        AppHost.top().finish();

        // The loop view's first child is its ViewPager.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.header_frag_home_loopview)).getChildAt(0);
        // The page on screen is the laid-out child whose left edge equals the pager's scroll
        // offset.
        View page = AppHost.waitFor("the banner", () -> {
            for (int i = 0; i < banner.getChildCount(); i++) {
                View v = banner.getChildAt(i);
                if (v.getWidth() > 0 && v.getLeft() == banner.getScrollX()) return v;
            }
            return null;
        });
        // The pager's item is taken modulo 3 before it indexes the ad list, e.g. item 5 reads ad
        // 2, whose shopid the shop screen must receive.
        int shop = Backend.ok("hpAdsController/getList").getAsJsonArray().get(banner.getCurrentItem() % 3).getAsJsonObject().get("shopid").getAsInt();
        AppHost.tap(page);
        assertEquals(shop, AppHost.screen(ZDFListDetailActivity.class).getIntent().getIntExtra("shopId", 0));
        AppHost.top().finish();

        RecyclerView people = main.findViewById(R.id.frag_home_recycler_recommend);
        // The first person of page 1, at 10 per page, is the one the first child of the recommend
        // list should open.
        int first = Backend.post("adminRecommendTalentController/getRecommendTalentList", "pageSize", 10, "pageNo", 1)
                .getAsJsonArray("result").get(0).getAsJsonObject().get("userId").getAsInt();
        // waitFor returns the first child once there is one.
        AppHost.tap(AppHost.waitFor("the recommended people", () -> people.getChildAt(0)));
        assertEquals(first, AppHost.screen(HomePageActivity.class).getIntent().getIntExtra("userId", 0));
    }

    /** The home page shows the located city and reports my position; picking another city moves me there. */
    @Test
    public void locationAndCity() throws Exception {
        User user = Backend.newUser("定位者", 0), other = Backend.newUser("旁观者", 1);
        // The latitude gets up to 9999e-7 of offset, e.g. a draw of 2500 gives 22.54025, so the
        // spot differs between runs.
        double lat = 22.54 + new Random().nextInt(10000) / 1e7, lng = 114.05;
        AppHost.place(lat, lng);
        MainActivity main = AppHost.login(user);
        // The finally block moves the user to 0, 0 however the test ends.
        try {
            TextView city = main.findViewById(R.id.frag_home_txt_location);
            // The city label and the backend's radar for other at that spot must both agree, so
            // the position was reported and not only shown.
            AppHost.waitFor("the located city", () -> "深圳".equals(city.getText().toString()) && near(user, other, lat, lng));
            assertEquals("广东省深圳市龙华区", SPUtils.get(main, "address", ""));

            AppHost.tap(city);
            CityActivity cities = AppHost.screen(CityActivity.class);
            // The ListView is the first child of the act_city_list container.
            ListView list = (ListView) ((ViewGroup) cities.findViewById(R.id.act_city_list)).getChildAt(0);
            int beijing = cityRow(list, "北京市");
            // performItemClick takes the child at its visible index, so the first visible position
            // is subtracted, e.g. row 12 with row 10 at the top is child 2.
            list.performItemClick(list.getChildAt(beijing - list.getFirstVisiblePosition()), beijing, 0);
            AppHost.screen(MainActivity.class);
            // Picking 北京市 moves the user to these coordinates, checked on the label, on the radar
            // there and, below, in JYYApplication.latitude.
            AppHost.waitFor("the picked city", () -> "北京".equals(city.getText().toString()) && near(user, other, 39.90364, 116.4121));
            assertEquals(39.90364, JYYApplication.latitude, 1e-9);
            // The old spot no longer sees the user.
            assertFalse(near(user, other, lat, lng));
        } finally {
            Backend.locate(user, 0, 0);
        }
    }

    /** With no fix to be had, the city list's 定位中... row picks nothing and the list stays open. */
    @Test
    public void cityWithoutAFix() throws Exception {
        // setUp has already placed a position; the premise of this test rests on clearing these
        // two properties.
        System.clearProperty("amap.latitude");
        System.clearProperty("amap.longitude");
        MainActivity main = AppHost.login(Backend.newUser("未定位者", 0));
        AppHost.tap(main.findViewById(R.id.frag_home_txt_location));
        CityActivity cities = AppHost.screen(CityActivity.class);
        ListView list = (ListView) ((ViewGroup) cities.findViewById(R.id.act_city_list)).getChildAt(0);
        int locating = cityRow(list, "定位中...");
        // Gives the city list time to settle before the 定位中... row is clicked.
        AppHost.run(500);
        list.performItemClick(list.getChildAt(locating - list.getFirstVisiblePosition()), locating, 0);
        // Half a second after the click, CityActivity must still be on top.
        AppHost.run(500);
        assertEquals(cities, AppHost.top());
    }

    /** The position of the city list's row of that name, once it shows. */
    static int cityRow(ListView list, String name) throws Exception {
        // waitFor polls until the lambda gives a position rather than null.
        return AppHost.waitFor("the city " + name, () -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                // Rows that are not CityEntity are skipped, and the first row with the name wins.
                if (item instanceof CityEntity && name.equals(((CityEntity) item).getName())) return i;
            }
            return null;
        });
    }

    /** The status popup on the home page sets my status; 在聚会 also opens party creation, 在家里 the nearby parties. */
    @Test
    public void setMyStatus() throws Exception {
        User user = Backend.newUser("有状态", 0);
        MainActivity main = AppHost.login(user);
        TextView state = main.findViewById(R.id.frag_home_txt_state);
        // choose returns the popup so its dismissal can be waited for.
        PopupWindow pop = choose(main, "在工作");
        // The status counts as set only once the label reads it and the popup has closed.
        AppHost.waitFor("the new status", () -> "在工作".equals(state.getText().toString()) && !pop.isShowing());
        assertEquals("在工作", JYYApplication.myself.userstate);
        // The status is also read back from the server, from userstate.state.
        assertEquals("在工作", Backend.ok("userController/getOtherPepleUserInfo", "userId", user.id, "token", user.token)
                .getAsJsonObject().getAsJsonObject("userstate").get("state").getAsString());

        choose(main, "在聚会");
        // 在聚会 opens party creation, which is finished to return to the main screen, where the
        // label must already read 在聚会.
        AppHost.screen(CreatePartyActivity.class).finish();
        AppHost.screen(MainActivity.class);
        assertEquals("在聚会", state.getText().toString());
        choose(main, "在家里");
        // 在家里 leaves JoinActivity on top while the label changes underneath it.
        AppHost.screen(JoinActivity.class);
        assertEquals("在家里", state.getText().toString());
    }

    static PopupWindow choose(MainActivity main, String status) {
        AppHost.tap(main.findViewById(R.id.frag_home_linear_state));
        // Robolectric's latest popup must be the one the tap just opened, and it must be showing.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        AppHost.tap(pop.getContentView(), status);
        return pop;
    }

    /** Whether the other user's radar at the place sees the user. */
    static boolean near(User user, User other, double lat, double lng) {
        // Scans as other at the given place and returns true as soon as any result has the user's
        // id; an empty result gives false.
        for (JsonElement e : Backend.ok("userController/radarScan", "userId", other.id, "token", other.token, "lat", lat, "lng", lng).getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == user.id) return true;
        }
        return false;
    }
}
