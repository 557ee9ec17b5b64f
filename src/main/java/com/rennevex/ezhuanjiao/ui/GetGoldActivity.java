/*
 * Shows a fixed list of four gold recharge packages in a pull-to-refresh list and opens
 * RechargeWayActivity with the tapped package passed as the "goldModel" extra. The packages are
 * built locally, so pulling to refresh only rebuilds the same four entries. Loading more is
 * switched off, and the long-click and head-click hooks do nothing.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.GetGoldAdapter;
import com.rennevex.ezhuanjiao.interfaces.OnItemHeadClickListener;
import com.rennevex.ezhuanjiao.models.GoldModel;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_get_gold)
public class GetGoldActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener,OnItemHeadClickListener{

    @ViewInject(R.id.act_getgold_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * The adapter was given this same list instance, so the list is refilled in place and the
     * adapter notified, rather than being replaced.
     */
    private List<GoldModel> list;
    private GetGoldAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("充值金币");
        initData();
    }

    private void initData(){
        list = new ArrayList<>();
        adapter = new GetGoldAdapter(this,list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        // Shows the refresh indicator at start; getGoldData clears it with
        // setPullLoadMoreCompleted once the list is filled.
        recyclerView.setRefreshing(true);
        recyclerView.setPushRefreshEnable(false);
        getGoldData();
    }

    private void getGoldData(){
        // Clearing first keeps repeated refreshes at four entries instead of appending duplicates.
        list.clear();
        GoldModel model1 = new GoldModel();
        model1.gold = 480;
        model1.donationGold = 0;
        model1.account = 6;
        list.add(model1);

        GoldModel model2 = new GoldModel();
        model2.gold = 2100;
        model2.donationGold = 600;
        model2.account = 30;
        list.add(model2);

        GoldModel model3 = new GoldModel();
        model3.gold = 6860;
        model3.donationGold = 1960;
        model3.account = 98;
        list.add(model3);

        GoldModel model4 = new GoldModel();
        model4.gold = 69860;
        model4.donationGold = 29940;
        model4.account = 998;
        list.add(model4);
        recyclerView.setPullLoadMoreCompleted();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        getGoldData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this,RechargeWayActivity.class);
        // position indexes the same list the adapter shows, so the model passed on matches the
        // tapped row.
        intent.putExtra("goldModel",list.get(position));
        open(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onHeadClick(int flag) {

    }
}
