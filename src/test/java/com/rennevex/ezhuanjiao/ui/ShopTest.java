/*
 * Robolectric tests drive the shop search that opens from the home header. Each test logs in a new
 * backend user, taps into ZDFActivity and reads the ZDFListActivity that follows. The tests that
 * read shop lists first set a fixed position with AppHost.place, so every run sees the same shops
 * in the same order. Results are checked through the recycler's adapter with the shops helper, or
 * by the rows' texts, after waiting with waitFor and AppHost.settle.
 */
package com.rennevex.ezhuanjiao.ui;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.rennevex.ezhuanjiao.AppHost;
import com.rennevex.ezhuanjiao.Backend;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.models.User;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.rennevex.ezhuanjiao.AppHost.screen;
import static com.rennevex.ezhuanjiao.AppHost.tap;
import static com.rennevex.ezhuanjiao.AppHost.texts;
import static com.rennevex.ezhuanjiao.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Shop jobs: find shops by category and by keyword. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Rule
    public final TestRule host = AppHost.host();

    /** Home's 找地方 lists the shops of a category, and for a keyword only the shops that match; an empty keyword is refused. */
    @Test
    public void findShopsByCategoryAndKeyword() throws Exception {
        // Fixes the device position before login. refreshKeepsThePriceSort uses the same
        // coordinates, and its expected order is nearest first.
        AppHost.place(22.665245, 114.04094);
        User me = Backend.newUser("找店的人", 0);
        MainActivity main = AppHost.login(me);
        // The header's party link is what opens the 找地方 screen, ZDFActivity.
        tap(main.findViewById(R.id.header_frag_home_linear_party));
        ZDFActivity zdf = screen(ZDFActivity.class);
        EditText search = zdf.findViewById(R.id.act_zdf_edit_search);
        // Searching with the field still empty must only raise the toast. That is why screen is
        // asked for ZDFListActivity only after text has been entered.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        search.setText("火锅");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ZDFListActivity found = screen(ZDFListActivity.class);
        // The wait only proves that the match arrived. settle then lets any later reply land, so a
        // count of exactly 1 shows that non-matching shops were not added.
        waitFor("the shop found", () -> texts(found).contains("潮汕牛肉火锅"));
        AppHost.settle();
        assertEquals(1, shops(found));
        // no category asked for: its reply would join the list whenever it came after the search's
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.startsWith("applog  shop -- >")));
        // Going back returns to ZDFActivity, which the next step fetches again through screen.
        tap(found.findViewById(R.id.act_zdflist_image_back));

        tap(screen(ZDFActivity.class), "酒吧");
        // The lambda gives the activity once a ZDFListActivity other than the keyword list is on
        // top, and null before that. This keeps the wait from taking the old list while it is
        // still closing.
        ZDFListActivity bars = waitFor("the category's list", () -> AppHost.top() != found && AppHost.top() instanceof ZDFListActivity ? (ZDFListActivity) AppHost.top() : null);
        waitFor("the bars", () -> texts(bars).containsAll(Arrays.asList("蓝调音乐酒吧", "夜猫子精酿")));
        // Exactly 2 items means the two named bars and nothing else.
        assertEquals(2, shops(bars));
    }

    /** 找地方, once closed, takes no more events. */
    @Test
    public void closedShopsScreenLeavesTheBus() throws Exception {
        // No position is set here, because this test never reads a list.
        MainActivity main = AppHost.login(Backend.newUser("逛店的人", 0));
        tap(main.findViewById(R.id.header_frag_home_linear_party));
        ZDFActivity zdf = screen(ZDFActivity.class);
        tap(zdf.findViewById(R.id.act_zdf_image_back));
        // Going back finishes the activity only later, so registration is checked once it is
        // destroyed, not right after the tap.
        waitFor("the screen closed", zdf::isDestroyed);
        assertFalse(EventBus.getDefault().isRegistered(zdf));
    }

    /** A pull to refresh keeps the price sort chosen, as the pages after it do. */
    @Test
    public void refreshKeepsThePriceSort() throws Exception {
        AppHost.place(22.665245, 114.04094);
        MainActivity main = AppHost.login(Backend.newUser("挑店的人", 0));
        tap(main.findViewById(R.id.header_frag_home_linear_party));
        tap(screen(ZDFActivity.class), "美食");
        ZDFListActivity food = screen(ZDFListActivity.class);
        PullLoadMoreRecyclerView list = food.findViewById(R.id.act_zdflist_recycler);
        // Before any sort is chosen, 龙华客家菜馆 comes above 潮汕牛肉火锅.
        waitFor("the nearest first", () -> texts(list, R.id.item_act_zdflist_txt_name).equals(Arrays.asList("龙华客家菜馆", "潮汕牛肉火锅")));
        tap(food.findViewById(R.id.act_zdflist_relative_sort));
        // The sort popup is reached through PartyTest's helper.
        tap(AppHost.row(PartyTest.popup(), 1)); // 人均最高
        waitFor("the dearest first", () -> texts(list, R.id.item_act_zdflist_txt_name).equals(Arrays.asList("潮汕牛肉火锅", "龙华客家菜馆")));
        // The refresh reloads the first page. If it dropped the sort, the settled list would go
        // back to 龙华客家菜馆 first and the assert would fail.
        list.refresh();
        AppHost.settle();
        assertEquals(Arrays.asList("潮汕牛肉火锅", "龙华客家菜馆"), texts(list, R.id.item_act_zdflist_txt_name));
    }

    /**
     * Counts the adapter's items rather than the laid-out child views, so rows that are off screen
     * still count.
     */
    static int shops(ZDFListActivity list) {
        RecyclerView rv = ((PullLoadMoreRecyclerView) list.findViewById(R.id.act_zdflist_recycler)).getRecyclerView();
        return rv.getAdapter().getItemCount();
    }
}
