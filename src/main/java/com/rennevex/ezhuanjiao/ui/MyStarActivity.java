/*
 * Shows the signed-in user's star ratings in a pull-to-refresh list. initView sets the title and
 * calls initData, which attaches an empty list to the adapter, switches on the refresh spinner and
 * starts the first fetch. A later pull-down calls the same getMyStarData, which replaces the list
 * contents from the server reply.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MyStarAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.MyStarResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.MyStarModel;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_star)
public class MyStarActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener {


    @ViewInject(R.id.act_mystar_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    private List<MyStarModel> list;
    private MyStarAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("我的评星");
        initData();
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new MyStarAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        // The spinner is switched on by hand for the first load, and push-up loading is disabled,
        // which leaves onLoadMore with nothing to do.
        recyclerView.setRefreshing(true);
        recyclerView.setPushRefreshEnable(false);
        getMyStarData();
    }

    private void getMyStarData() {
        Map<String, String> map = new HashMap<>();
        // JYYApplication.myself must be set before this runs; its id is sent as a string built by
        // concatenation.
        map.put("userId", "" + JYYApplication.myself.id);
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/userController/getMyStar", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  mystar   " + result);
                MyStarResponse response = JsonUtils.fromJson(result, MyStarResponse.class);
                if("0".equals(response.code)){
                    list.clear();
                    // The reply list is reversed before copying, so [A, B, C] from the server
                    // shows as [C, B, A]; a code other than 0 leaves the old entries in place and
                    // shows no message.
                    Collections.reverse(response.result);
                    list.addAll(response.result);
                    adapter.notifyDataSetChanged();
                }
                // Called after every parsed reply, whether or not the code was 0, and in onError
                // as well, so the pull state is reset either way.
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  mystar  error " + ex.getMessage());
                recyclerView.setPullLoadMoreCompleted();
            }
        });
    }

    @Override
    public void onRefresh() {
        getMyStarData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(View v, int position) {

    }
}
