/*
 * Lists the user's friends in a pull-to-refresh list with a search header. initData chains the
 * adapter into a HeaderAndFooterWrapper holding the header, then into a LoadMoreWrapper set on the
 * RecyclerView. It also makes the first load by calling onRefresh, which fetches friends into the
 * shared list. Tapping a row opens a chat with that friend, tapping an avatar opens the friend's
 * home page, tapping the header opens the address book, and the title-bar icon opens friend
 * search.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MyFriendsAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.MyFriendsResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的好友
 */
@ContentView(R.layout.activity_my_friends)
public class MyFriendsActivity extends BaseActivity implements OnItemClickListener, OnBtnClickListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.act_myfriends_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.act_myfriends_refreshlayout)
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter holds this same list, so getMyFriends changes it in place instead of replacing
     * it.
     */
    private List<FriendInfo> list;
    private MyFriendsAdapter adapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private LoadMoreWrapper mLoadMoreWrapper;
    private View headerView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("我的好友");
        // Clicks on this icon reach titleRightClick.
        setRightTitltImage(R.mipmap.xiaoxi_jia);

        initData();

    }

    private void initData() {
        list = new ArrayList<>();

        adapter = new MyFriendsAdapter(this, list);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        initHeaderView();
        // Adds the search box as a header row, placed before the friend rows.
        mHeaderAndFooterWrapper.addHeaderView(headerView);
        mLoadMoreWrapper = new LoadMoreWrapper(mHeaderAndFooterWrapper);
        recyclerView.setAdapter(mLoadMoreWrapper);
        adapter.setOnItemClickListener(this);
        adapter.setOnBtnClickListener(this);

        refreshLayout.setProgressViewOffset(false, 0, 100);
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        // The list loads only here and on swipe, because there is no onResume reload. Friends
        // added in another screen appear only after a swipe refresh.
        onRefresh();
    }

    private void initHeaderView() {//搜索框
        headerView = LayoutInflater.from(this).inflate(R.layout.header_act_myfriends_recycler, null);
        // Sends header taps to this activity's onClick, which opens the address book.
        headerView.findViewById(R.id.header_act_myfriends_linear).setOnClickListener(this);
    }

    /**
     * 获取我的好友
     */
    private void getMyFriends() {
        HttpUtils.Get("https://api.server.example:443/jyyServer/userFriendsController/getMyFriends", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  myfriend   " + result);
                MyFriendsResponse response = JsonUtils.fromJson(result, MyFriendsResponse.class);
                // On any code other than "0" the server's errorMsg is toasted and the old list
                // stays unchanged.
                if ("0".equals(response.code)) {//成功
                    list.clear();
                    list.addAll(response.result);
                    // The wrapper is notified only when the data changed, which is on success.
                    mLoadMoreWrapper.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(MyFriendsActivity.this, response.errorMsg);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a network error only the spinner stops; no toast is shown and the list stays
                // unchanged.
                refreshLayout.setRefreshing(false);

                Log.e("", "plcgo  myfriend  error " + ex.getMessage());
            }
        });
    }

    @Override
    public void onRefresh() {
        getMyFriends();
    }

    @Override
    protected void titleRightClick() {
        super.titleRightClick();
        open(new Intent(this, SearchFriendActivity.class));
    }

    @Override
    public void onItemClick(View view, int position) {//item 聊天
        Intent intent = new Intent(this, ChatActivity.class);
        // The whole FriendInfo goes in as an extra, so the class must be Serializable or
        // Parcelable for the intent to carry it.
        intent.putExtra("friendInfo", list.get(position));
        open(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v != null) {
            switch (v.getId()) {
                case R.id.header_act_myfriends_linear:
                    open(new Intent(this, AddressBookActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void btnClick(View view, int position) {
        if (view != null) {
            switch (view.getId()) {
                // The adapter reports the avatar tap with its row position, which picks the friend
                // id sent to the home page.
                case R.id.item_act_myfriends_image_icon://点击头像，进入个人主页
                    Intent intent = new Intent(this, HomePageActivity.class);
                    intent.putExtra("userId", list.get(position).id);
                    open(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
