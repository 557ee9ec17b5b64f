/*
 * Shows the parties the user created in a pull-to-refresh list, with a footer button for creating
 * a new one. The list adapter is wrapped first by a HeaderAndFooterWrapper that holds the footer,
 * then by a LoadMoreWrapper that the RecyclerView uses. getMyPartyData refills the shared list on
 * every onResume and on every swipe. Tapping an item opens the party detail, and tapping a head
 * opens the first participant's home page. The footer button allows creating only while fewer than
 * three parties are loaded. The activity registers with EventBus in initView and unregisters in
 * onDestroy; its subscriber only logs.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MyPartyListAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.MyPartyListResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemHeadClickListener;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.zhy.adapter.recyclerview.wrapper.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我创建的组局
 */
@ContentView(R.layout.activity_my_create_party)
public class MyCreatedPartyActivity extends BaseActivity implements OnItemHeadClickListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.act_mycreateparty_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.act_mycreateparty_refreshlayout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.act_mycreateparty_txt_null)
    private TextView txtNull;//为空时显示

    /**
     * The adapter holds this same list, so it is only changed in place with clear and addAll,
     * never reassigned.
     */
    private List<MyParty> list;
    private MyPartyListAdapter adapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private LoadMoreWrapper mLoadMoreWrapper;
    private View footView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText(getString(R.string.my_party));
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after initView, so this makes the first load. It also reloads the list
        // when the user comes back from the detail or create screens.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        list = new ArrayList<MyParty>();

        adapter = new MyPartyListAdapter(this, list);

        refreshLayout.setProgressViewOffset(false, 0, 100);
        // Shows the spinner at once. Both request callbacks turn it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        initFootView();
        // The footer goes into the header/footer wrapper before that wrapper is wrapped again for
        // load-more, so it shows after the last party.
        mHeaderAndFooterWrapper.addFootView(footView);
        mLoadMoreWrapper = new LoadMoreWrapper(mHeaderAndFooterWrapper);
        recyclerView.setAdapter(mLoadMoreWrapper);

        // The activity implements OnItemHeadClickListener, so item taps, long presses and head
        // taps all arrive here.
        adapter.setOnItemClickListener(this);
    }

    /**
     * 获取我的组局  列表  响应MyPartyListResponse
     */
    private void getMyPartyData() {
        HttpUtils.Get("https://api.server.example:443/jyyServer/partyController/getMyPart", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo--我的组局列表--->    " + result);
                MyPartyListResponse response = JsonUtils.fromJson(result, MyPartyListResponse.class);
                if ("0".equals(response.code)) {//成功
                    // The list is cleared only on code "0". On any other code the old items stay,
                    // with no toast, and the notify below still runs.
                    list.clear();
                    // The empty-state text is shown only when a successful response has zero
                    // parties. For example, going from 2 parties to 0 clears the list and shows
                    // the text.
                    if (response.result.size() > 0) {
                        txtNull.setVisibility(View.GONE);
                        list.addAll(response.result);
                    } else {
                        txtNull.setVisibility(View.VISIBLE);
                    }

                }
                // Notifies the outermost wrapper, since that is the adapter attached to the
                // RecyclerView.
                mLoadMoreWrapper.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "lcgo--我的组局列表--->    " + ex.getMessage());
                // On failure only the spinner stops; the list and the empty-state text stay as
                // they were.
                refreshLayout.setRefreshing(false);

            }
        });
    }

    private void initFootView() {//发起组局
        // The view is inflated without a parent, so the LayoutParams set below give it full width
        // and center it horizontally.
        footView = LayoutInflater.from(this).inflate(R.layout.foot_act_party_recycler, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        footView.setLayoutParams(params);
        // Sends the add button to this activity's onClick, where the party limit is checked.
        footView.findViewById(R.id.foot_act_marty_btn_add).setOnClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, PartyDetailActivity.class);
        intent.putExtra("myParty",list.get(position));
        open(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onHeadClick(int position) {
        Intent intent = new Intent(this, HomePageActivity.class);
        // Uses the first member of partyPeople as the party's head user, so that list must not be
        // empty for the tapped row.
        intent.putExtra("userId", list.get(position).partyPeople.get(0).userId);
        open(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v != null) {
            switch (v.getId()) {
                case R.id.foot_act_marty_btn_add:
                // The limit counts the loaded list. With 2 parties the create screen opens; with 3
                // or more the toast shows.
                if (list.size()<3){
                    open(new Intent(this, CreatePartyActivity.class));
                }else{
                    ToastUtils.showShortToast(this,"您一天最多只能发起三个组局");
                }
                break;
                default:
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        getMyPartyData();
    }


    /**
     * 接收组局相关事件
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(StringEvent event) {
        // ThreadMode.ASYNC runs this on an EventBus background thread. It only logs, and any code
        // added here must not touch views directly.
        Log.d("", "plcgo------>  editparty   " + event.msg);
    }
}
