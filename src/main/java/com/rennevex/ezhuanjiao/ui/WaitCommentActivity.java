/*
 * Lists pending evaluations stored as CommentPeopleTable rows in the local database, in the
 * reverse of the order findAll returns them. Each row's button opens EvaluateCreatorActivity with
 * that row. When that screen posts EVALUATE_CREATOR_BACK carrying the row, the matching row is
 * deleted from both the database and the list. Registering with EventBus in initView is paired
 * with unregistering in onDestroy.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.WaitCommentAdapter;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.db.CommentPeopleTable;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_wait_comment)
public class WaitCommentActivity extends BaseActivity implements
        PullLoadMoreRecyclerView.PullLoadMoreListener, OnItemClickListener, OnBtnClickListener {

    @ViewInject(R.id.act_waitcomment_recycler)
    private PullLoadMoreRecyclerView recyclerView;

    private List<CommentPeopleTable> list;
    private WaitCommentAdapter adapter;

    /**
     * These field initializers run at construction, so the database handle exists before initView
     * loads data.
     */
    DbManager.DaoConfig daoConfig = DBUtils.getDaoConfig(this);
    DbManager db = x.getDb(daoConfig);

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("待评价列表");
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
        adapter = new WaitCommentAdapter(this, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        recyclerView.setFooterViewText("正在加载中...");
        recyclerView.setFooterViewBackgroundColor(R.color.color_load_more_bg);
        // Starts in the refreshing state, which getWaitCommentData ends with
        // setPullLoadMoreCompleted. Push loading is disabled, so onLoadMore stays empty and
        // pull-down refresh reloads everything.
        recyclerView.setRefreshing(true);
        recyclerView.setPushRefreshEnable(false);
        recyclerView.setOnPullLoadMoreListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setOnBtnClickListener(this);
        getWaitCommentData();
    }

    private void getWaitCommentData() {
        try {
            // The list is cleared first so a reload replaces the rows rather than duplicating
            // them. On DbException the trace is printed and the notify and completion calls below
            // are skipped.
            list.clear();
            List<CommentPeopleTable> tables = db.findAll(CommentPeopleTable.class);
            // A null or empty result leaves the list empty, but the adapter is still notified so
            // the screen shows no rows.
            if (tables != null && tables.size() > 0) {
                Collections.reverse(tables);
                list.addAll(tables);
            }
            adapter.notifyDataSetChanged();
            recyclerView.setPullLoadMoreCompleted();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void deleteItem(String where, int value) {
        try {
            // Deletes every row whose column equals the value; an exception is only printed.
            db.delete(CommentPeopleTable.class, WhereBuilder.b(where, "=", value));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        getWaitCommentData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void btnClick(View view, int position) {
        Intent intent = new Intent(WaitCommentActivity.this, EvaluateCreatorActivity.class);
        // position indexes the same list the adapter shows, so the tapped row is the one passed as
        // "model".
        intent.putExtra("model", list.get(position));
        open(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        switch (event.msgType) {
            case EventBusMsgType.EVALUATE_CREATOR_BACK:
                CommentPeopleTable model = (CommentPeopleTable) event.msg;
                // Rows are matched by id, and only the first match is deleted and removed. The
                // break stops the loop right after the removal shifts later indices. If nothing
                // matches, nothing is deleted but the adapter is still refreshed.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == model.id) {
                        deleteItem("id", list.get(i).id);
                        list.remove(i);
                        break;
                    }

                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
