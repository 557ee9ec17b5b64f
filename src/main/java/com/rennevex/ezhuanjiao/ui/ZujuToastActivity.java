/*
 * Shows the party notifications stored in the local PartyPushTable and lets the user agree to or
 * delete each one. Rows are read from the database on start and on pull-to-refresh, reversed, and
 * kept in list, which the adapter displays. Agree buttons post a reply to the server; on success,
 * or on an "already ended" error, the row's isAgree is written both to the database and to the
 * in-memory row. Tapping a row opens ReplyZujuActivity, whose result comes back as an EventBus
 * event that updates the row remembered in pos.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.ZujuToastAdapter1;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.db.PartyPushTable;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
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

@ContentView(R.layout.activity_zuju_toast)
public class ZujuToastActivity extends BaseActivity implements OnItemClickListener, OnBtnClickListener, PullLoadMoreRecyclerView.PullLoadMoreListener {
    @ViewInject(R.id.act_zujutoast_recycler)
    private PullLoadMoreRecyclerView recyclerView;

    private List<PartyPushTable> list;
    private ZujuToastAdapter1 adapter;
    /**
     * Index of the row last opened by onItemClick; onEvent writes the reply result into this row,
     * so it must still point at the same row when the event arrives.
     */
    private int pos;
    /**
     * The database handles are built when the activity object is created and are shared by
     * loading, updating and deleting.
     */
    DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(this);
    DbManager db = x.getDb(daoConfig);

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("聚会通知");
        // Registers for the reply event before any data loads; onDestroy unregisters it.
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
        adapter = new ZujuToastAdapter1(list, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnBtnClickListener(this);
        // Shows the refresh spinner for the first load, which getZujuToastData stops; pull-up
        // loading is turned off, so onLoadMore has nothing to do.
        recyclerView.setRefreshing(true);
        recyclerView.setPushRefreshEnable(false);
        getZujuToastData();
    }

    private void getZujuToastData() {
        try {
            // Clears first so that a refresh replaces the rows instead of appending to them.
            list.clear();
            List<PartyPushTable> dbList = db.findAll(PartyPushTable.class);
            if (dbList != null && dbList.size() > 0) {
                // Reverses the order that findAll returned before the rows are shown.
                Collections.reverse(dbList);
                list.addAll(dbList);
                Log.e("","plcgo  zujutoat   "+list.size());
                adapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Runs even after a database error, so the spinner started by initData or by a pull always
        // stops.
        recyclerView.setPullLoadMoreCompleted();
    }

    /**
     * Writes only the isAgree column of the row with this id; callers change the matching
     * in-memory row themselves.
     */
    private void update(String id, int isAgree) {
        try {
            PartyPushTable ppt = db.findById(PartyPushTable.class, id);
            ppt.isAgree = isAgree;
            db.update(ppt, "isAgree");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a join request for the row at position, sending the flag under the isRefuse key
     * along with the current user's id and token; the response is only acted on when the flag is
     * 0, which is the value btnClick passes.
     */
    private void replyJoinParty(final int isAgree, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", list.get(position).partyId);
        map.put("applyUserId", list.get(position).joinUserId);
        map.put("isRefuse", isAgree + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.server.example:443/jyyServer/partyPeopleController/addPeopleForParty", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo reply  " + result);
                NullMsgResponse response = JsonUtils.fromJson(result, NullMsgResponse.class);
                if (isAgree == 0) {
                    // A code of "0" means success: the row is set to 1 in the database and in the
                    // list.
                    if ("0".equals(response.code)) {
                        update(list.get(position).id, 1);
                        list.get(position).isAgree = 1;
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortToast(ZujuToastActivity.this, response.errorMsg);
                        // When the server message says the party has already ended, the row is set
                        // to 3, so it no longer looks pending after the toast.
                        if (response.errorMsg.contains("该局已经结束")) {
                            update(list.get(position).id, 3);
                            list.get(position).isAgree = 3;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","plcgo reply error   "+ex.getMessage());
                // Network or server failure only shows a toast; the row and the database stay as
                // they were.
                ToastUtils.showShortToast(ZujuToastActivity.this, "操作失败， 服务器出现异常！");
            }
        });
    }

    /**
     * Follows the same flow as replyJoinParty but answers an invitation: the flag is sent under
     * isAgree, the reply is parsed as Response, and the ended check looks for a different message
     * text.
     */
    private void replyInviteParty(final int isAgree, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("partyId", list.get(position).partyId);
        map.put("isAgree", isAgree + "");
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.server.example:443/jyyServer/partyController/agreeInvitationPeoPle", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo invite  " + result);
                Response response = JsonUtils.fromJson(result, Response.class);
                if (isAgree == 0) {
                    if ("0".equals(response.code)) {
                        update(list.get(position).id, 1);
                        list.get(position).isAgree = 1;
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortToast(ZujuToastActivity.this, response.errorMsg);
                        if (response.errorMsg.contains("该组局已结束")) {
                            update(list.get(position).id, 3);
                            list.get(position).isAgree = 3;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","plcgo reply error   "+ex.getMessage());
                ToastUtils.showShortToast(ZujuToastActivity.this, "操作失败， 服务器出现异常！");
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Saved so that the REPLY_ZUJU_BACK event knows which row to update.
        pos = position;
        Intent intent = new Intent(this, ReplyZujuActivity.class);
        // The whole row is passed as an intent extra, so PartyPushTable has to be Serializable or
        // Parcelable.
        intent.putExtra("partyPush", list.get(position));
        open(intent);
    }

    private void deleteItem(String idName, String idValue) {
        try {
            db.delete(PartyPushTable.class, WhereBuilder.b(idName, "=", idValue));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void btnClick(View view, int position) {
        switch (view.getId()) {
            case R.id.item_act_zujutoast_btn_agree:
                PartyPushTable partyPushTable = list.get(position);
                // ChildrenTypeId "1" is a join request and "7" an invitation; for any other type
                // the agree button does nothing.
                if ("1".equals(partyPushTable.ChildrenTypeId)) {  //申请入局
                    replyJoinParty(0, position);
                } else if ("7".equals(partyPushTable.ChildrenTypeId)) {
                    replyInviteParty(0, position);
                }
                break;
            case R.id.item_act_zujutoast_txt_delete:
                // Deletes the database row first and then the list entry, so the next refresh does
                // not bring the row back.
                deleteItem("id", list.get(position).id);
                list.remove(position);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        // Copies a result of 1, 2 or 3 into the remembered row; any other value leaves it
        // unchanged. Only the list changes here, not the database.
        if (event.msgType == EventBusMsgType.REPLY_ZUJU_BACK) {
            if ((Integer) event.msg == 1) {
                list.get(pos).isAgree = 1;
            } else if ((Integer) event.msg == 2) {
                list.get(pos).isAgree = 2;
            } else if ((Integer) event.msg == 3) {
                list.get(pos).isAgree = 3;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-down reloads every row from the database.
        getZujuToastData();
    }

    @Override
    public void onLoadMore() {

    }
}
