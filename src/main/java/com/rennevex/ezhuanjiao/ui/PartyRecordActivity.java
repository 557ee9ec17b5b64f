/*
 * Lists the signed-in user's parties, fetched from the server, either as a picker or as a record
 * log, depending on the myPartyFlag intent extra. initView sets the title and binds the adapter to
 * a shared list. getMypartyData then fills that list, placing unfinished parties ahead of ended
 * ones. Pull-to-refresh runs the same fetch, and push loading is turned off. Tapping an item
 * either hands the party back through EventBus and closes (flag 0) or opens its detail screen
 * (flag 1). Tapping an item's head opens the home page of the first person in that party's
 * partyPeople.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.MyPartyListAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.MyPartyListResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemHeadClickListener;
import com.rennevex.ezhuanjiao.models.MyParty;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_party)
public class PartyRecordActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemHeadClickListener {

    @ViewInject(R.id.act_myparty_recycler)
    private PullLoadMoreRecyclerView recyclerView;

    private MyPartyListAdapter adapter;
    private List<MyParty> list;

    /**
     * Defaults to 0 when the extra is absent. Any value other than 1 gets the picker title, but
     * onItemClick acts only on 0 and 1, so other values make item taps do nothing.
     */
    private int myPartyFlag;//0:选择聚会 1：聚会记录

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        initData();
    }

    private void initData() {
        Intent data = getIntent();
        // With no intent the flag keeps its default 0, so the screen behaves as a picker.
        if (data != null) {
            myPartyFlag = data.getIntExtra("myPartyFlag", 0);
            if (myPartyFlag == 1) {
                setTitleText("聚会记录");
            } else {
                setTitleText("选择聚会");
            }
        } else {
            setTitleText("选择聚会");
        }
        // The adapter holds this same list instance, so fetches must change it in place
        // (clear/addAll) rather than assign a new list.
        list = new ArrayList<>();
        adapter = new MyPartyListAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setOnPullLoadMoreListener(this);

        adapter.setOnItemClickListener(this);

        // Shows the spinner before the first fetch. Push loading is disabled because onLoadMore
        // does nothing.
        recyclerView.setRefreshing(true);
        recyclerView.setPushRefreshEnable(false);
        getMypartyData();
    }

    /**
     * Sends the shared parameter map from JYYApplication.getMap(). Both callbacks end with
     * setPullLoadMoreCompleted, so the spinner stops whether the request succeeds or fails.
     */
    private void getMypartyData() {
        HttpUtils.Get("https://www.partyserver.example:443/jyyServer/showController/getMyGroupBureau", JYYApplication.getMap(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.d("", "devlog  myparty   " + result);
                final Gson gson = new Gson();
                Type type = new TypeToken<MyPartyListResponse>() {
                }.getType();
                MyPartyListResponse response = gson.fromJson(result, type);
                // A code of "0" means success. Any other code shows the server's errorMsg and
                // leaves the current list untouched.
                if ("0".equals(response.code)) {
                    list.clear();
                    // The server order is reversed first and then split stably by state. For
                    // example, [A open, B ended, C open] reverses to [C, B, A], splits into
                    // unfinished [C, A] and ended [B], and ends as [C, A, B].
                    Collections.reverse(response.result);

                    List<MyParty> listBefor = new ArrayList<>();//未结束的
                    List<MyParty> listAfter = new ArrayList<>();//结束的

                    int len = response.result.size();
                    for (int i = 0; i < len; i++) {
                        // Only an exact match of this state string counts as ended. Any other
                        // state, including null, goes to the unfinished group.
                        if ("已结束".equals(response.result.get(i).state)) {
                            listAfter.add(response.result.get(i));
                        } else {
                            listBefor.add(response.result.get(i));
                        }
                    }

                    list.addAll(listBefor);
                    list.addAll(listAfter);

                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(PartyRecordActivity.this, response.errorMsg);
                }
                recyclerView.setPullLoadMoreCompleted();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.d("", "devlog error myparty   " + ex.getMessage());
                recyclerView.setPullLoadMoreCompleted();
            }
        });

    }

    @Override
    public void onRefresh() {
        getMypartyData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(View view, int position) {
        if (myPartyFlag == 0) {
            // In picker mode the chosen MyParty is posted with type FROM_MYPARTY_TO_PUBLISH for a
            // subscriber to pick up, and the screen closes at once.
            EventBus.getDefault().post(new StringEvent(list.get(position), EventBusMsgType.FROM_MYPARTY_TO_PUBLISH));
            close();
        } else if (myPartyFlag == 1) {
            Intent intent = new Intent(PartyRecordActivity.this, PartyDetailActivity.class);
            // The party is passed whole as an intent extra, so MyParty must be storable in an
            // Intent.
            intent.putExtra("myParty", list.get(position));
            open(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onHeadClick(int position) {
        Intent intent = new Intent(this, HomePageActivity.class);
        // Only the first entry of partyPeople is used. An empty list means the tap opens nothing.
        if (list.get(position).partyPeople.size() > 0) {
            intent.putExtra("userId", list.get(position).partyPeople.get(0).userId);
            open(intent);
        }
    }
}
