/*
 * Lists friend-request notifications stored locally as AddFriendTable rows, in the reverse of
 * findAll's order. Tapping a row opens ReplyAddFriendActivity and remembers its position; the
 * reply comes back as an EventBus event that updates that row and decrements a saved notification
 * counter. The agree button posts acceptance to the server and, on success, marks the row agreed
 * in memory and in the database. The delete button removes the row from both. Pull-to-refresh
 * reloads everything from the database.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.AddFriendAdapter1;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.db.AddFriendTable;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_friend_toast)
public class AddFriendToastActivity extends BaseActivity implements OnItemClickListener
        , OnBtnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {

    @ViewInject(R.id.act_addfriendtoast_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    /**
     * The adapter holds this same list, so the list is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private AddFriendAdapter1 adapter;
    private List<AddFriendTable> list;
    private DbManager db;
    /**
     * Row opened by the last onItemClick; onEvent updates this row, so a reply event must follow a
     * click.
     */
    private int pos = -1;

    @Override
    protected void initView(Bundle savedInstanceState) {

        initTitleBar();
        setTitleText("添加好友通知");

        DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(this);
        db = x.getDb(daoConfig);

        // Registered here and unregistered in onDestroy, so onEvent stops receiving once the
        // screen closes.
        EventBus.getDefault().register(this);

        initData();
    }

    private void initData() {

        list = new ArrayList<>();

        adapter = new AddFriendAdapter1(list, this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnBtnClickListener(this);

        // The refresh spinner shows until getAddFriendData calls setPullLoadMoreCompleted; push
        // refresh is turned off, and onLoadMore is left empty.
        recyclerView.setRefreshing(true);
        recyclerView.setPushRefreshEnable(false);

        getAddFriendData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void getAddFriendData() {

        // Clearing first makes a refresh replace the rows instead of appending to them; if the
        // query fails or returns nothing, the list ends up empty.
        list.clear();

        try {
            List<AddFriendTable> addFriendTable = db.findAll(AddFriendTable.class);

            if (addFriendTable != null && addFriendTable.size() > 0) {

                Collections.reverse(addFriendTable);


                list.addAll(addFriendTable);
                Log.e("", "plcgo  addFriend   " + list.size());
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();

        recyclerView.setPullLoadMoreCompleted();

    }

    //修改是否同意字段
    private void update(String id, int isAgree) {

        try {
            // Loads the row by id and writes back only the isAgree column.
            AddFriendTable table = db.findById(AddFriendTable.class, id);
            table.isAgree = isAgree;

            db.update(table, "isAgree");

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(View view, int position) {

        pos = position;

        Intent intent = new Intent(this, ReplyAddFriendActivity.class);
        intent.putExtra("addFriendPush", list.get(position) );
        open(intent);
    }

    private void replyAddFriendParty(final int isAgree, final int position) {

        Map<String, String> data = new HashMap<>();
        data.put("friendsId", "" + list.get(position).id);
        data.put("dopt", "" + isAgree);
        data.put("userId", "" + JYYApplication.myself.id);
        data.put("token", JYYApplication.myself.token);

        HttpUtils.Post("https://www.server.example:443/jyyServer/userFriendsController/isadopt", data, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo reply addfriend  " + result);

                Response response = JsonUtils.fromJson(result, Response.class);

                // On success, only an agree reply changes anything; the one caller shown always
                // passes 1.
                if (isAgree == 1) {

                    if ("0".equals(response.code)) {
                        list.get(position).isAgree = 1;
                        adapter.notifyDataSetChanged();

                        // The row is updated on screen first and then persisted, keyed by its id.
                        update("" + list.get(position).id, 1);

                    } else {

                        ToastUtils.showShortToast(AddFriendToastActivity.this, response.errorMsg);
                    }

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo reply addfriend   " + ex.getMessage());
            }
        });
    }

    private void deleteItem(String colName, int colVal) {

        try {
            db.delete(AddFriendTable.class, WhereBuilder.b(colName, "=", Integer.valueOf(colVal)));

        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void btnClick(View view, int position) {

        switch (view.getId()) {
            case R.id.item_act_zujutoast_btn_agree:

                AddFriendTable table = list.get(position);

                // Agree is sent only for rows whose ChildrenTypeId is 2; for other types the
                // button does nothing.
                if (table.ChildrenTypeId == 2) {
                    Log.e("", "plcgo btnclick  ");

                    replyAddFriendParty(1, position);
                }


                break;

            case R.id.item_act_zujutoast_txt_delete:

                // The database row is deleted first, while position still points at it; removing
                // it from the list afterwards shifts later rows up by one.
                deleteItem("id", list.get(position).id);
                list.remove(position);
                adapter.notifyDataSetChanged();

                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {

        if (event.msgType == EventBusMsgType.REPLY_ADD_FRIEND_BACK) {

            // A reply of 1 marks the row agreed, and 2 sets isAgree to 2; any other value leaves
            // the row unchanged.
            if ((int) event.msg == 1) {

                list.get(pos).isAgree = 1;
            } else if ((int) event.msg == 2) {

                list.get(pos).isAgree = 2;
            }


            adapter.notifyDataSetChanged();

            // The counter is decremented for every reply event, whatever its value; for example, 3
            // pending becomes 2.
            int num = (int) SPUtils.get(this, "addFriendToastNum", 0);

            SPUtils.put(this, "addFriendToastNum", num - 1);
        }

    }

    @Override
    public void onRefresh() {

        // Pull-down refresh rereads the whole table.
        getAddFriendData();
    }

    @Override
    public void onLoadMore() {

    }

}
