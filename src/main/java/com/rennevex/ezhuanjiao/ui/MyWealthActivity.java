/*
 * Shows the user's gifts in a four-column grid together with the cached gold balance. initView
 * registers with EventBus and calls initData, which sets up the grid, starts the first getMyWealth
 * fetch and prints JYYApplication.myself.gold; onDestroy unregisters. A pull-down refetches the
 * gifts, and the title's right button opens GetGoldActivity. A PAY_COIN_BACK event rewrites the
 * balance text from the cached user.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MyWealthAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.MyWealthResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.MyWealth;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的财富
 */
@ContentView(R.layout.activity_my_wealth)
public class MyWealthActivity extends BaseActivity implements OnItemClickListener,
        PullLoadMoreRecyclerView.PullLoadMoreListener, OnBtnClickListener {


    @ViewInject(R.id.act_mywealth_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    private List<MyWealth.GiftListBean> list;
    private MyWealthAdapter adapter;
    @ViewInject(R.id.act_mywealth_txt_count)
    private TextView txtGold;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("我的财富");
        setRightTitltText("获取金币");
        // This registration pairs with the unregister in onDestroy; without it EventBus would keep
        // a reference to the destroyed activity and keep delivering onEvent to it.
        EventBus.getDefault().register(this);
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new MyWealthAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // Four items per row; the adapter's item clicks and button clicks both route back to this
        // activity.
        recyclerView.setGridLayout(4);
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setRefreshing(true);
        recyclerView.setPushRefreshEnable(false);
        adapter.setOnBtnClickListener(this);
        getMyWealth();
        // The balance comes from the cached user, not from the gift reply, and is skipped when no
        // user is cached, leaving the layout's own text.
        if (JYYApplication.myself != null) {
            txtGold.setText("金币余额: " + JYYApplication.myself.gold);
        }
    }

    private void getMyWealth() {
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/giftController/getMoneyByUserId", JYYApplication.getMap(),
                new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.e("", "plcgo wealth  " + result);
                        // The list is cleared before the code is checked, so an error reply
                        // empties the grid and shows the server's errorMsg instead of keeping the
                        // old gifts.
                        list.clear();
                        MyWealthResponse response = JsonUtils.fromJson(result, MyWealthResponse.class);
                        if ("0".equals(response.code)) {
                            list.addAll(response.result.giftList);
                        } else {
                            ToastUtils.showShortToast(MyWealthActivity.this, response.errorMsg);
                        }
                        adapter.notifyDataSetChanged();
                        // Reached on both outcomes of a parsed reply, like the call in onError
                        // below, to end the refresh spinner.
                        recyclerView.setPullLoadMoreCompleted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        Log.e("", "plcgo wealth error  " + ex.getMessage());
                        recyclerView.setPullLoadMoreCompleted();
                    }
                });
    }

    @Override
    protected void titleRightClick() {
        super.titleRightClick();
        Intent intent = new Intent(this, GetGoldActivity.class);
        open(intent);
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    public void onRefresh() {
        getMyWealth();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void btnClick(View v, int position) {

    }

    /**
     * MAIN delivery runs this on the UI thread, so setText is allowed even when the event is
     * posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        switch (event.msgType) {
            // Only PAY_COIN_BACK is handled, and no request is made: the text shows whatever gold
            // the cached user holds when the event is delivered.
            case EventBusMsgType.PAY_COIN_BACK:
                // 刷新金币余额
                txtGold.setText("金币余额: " + JYYApplication.myself.gold);
                break;
            default:
                break;
        }
    }
}
