/*
 * Shows locally stored push rows (XYXPushTable, read through an xUtils DbManager) newest first in
 * a pull-to-refresh list. From that list the user can delete one row, clear them all, open the
 * sender's home page, open the post detail fetched from the server, or reply with a comment. Row
 * taps reach btnClick with the adapter position, which indexes the shared list. Replying takes two
 * steps: tapping a row's content stores its position in pos and shows the comment bar, then send,
 * done or Enter in the editor calls comment(pos). Emptying the text hides the bar again.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.XyxMessageAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.db.XYXPushTable;
import com.rennevex.ezhuanjiao.httpResponse.NullMsgResponse;
import com.rennevex.ezhuanjiao.httpResponse.XYXModelResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnBtnClickListener;
import com.rennevex.ezhuanjiao.utils.DBUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.KeyBoardUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_xyx_message)
public class XyxMessageActivity extends BaseActivity implements PullLoadMoreRecyclerView.PullLoadMoreListener, OnBtnClickListener, TextView.OnEditorActionListener, TextWatcher {
    private XyxMessageAdapter adapter;
    /**
     * Passed to the adapter by reference, so getXyxMessageData, delete and titleRightClick change
     * it in place and then call notifyDataSetChanged.
     */
    private List<XYXPushTable> list;
    @ViewInject(R.id.act_xyxmessage_recycler)
    private PullLoadMoreRecyclerView recyclerView;
    private DbManager db;
    private String content;
    @ViewInject(R.id.act_xyxmessage_linear_comment)
    private LinearLayout linearComment;
    @ViewInject(R.id.act_xyxmessage_edit_comment)
    private EditText editComment;
    /**
     * Row chosen for the pending reply. It is set when a row's content is tapped and read when the
     * editor action fires; until the first tap it is 0.
     */
    private int pos;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("秀一秀消息");
        setRightTitltText("清空");
        // The DbManager must exist before initData, because getXyxMessageData reads from it right
        // away.
        DbManager.DaoConfig config = DBUtils.getDaoConfig(this);
        db = x.getDb(config);
        initData();
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new XyxMessageAdapter(list, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLinearLayout();
        // The refresh spinner stays visible until getXyxMessageData calls
        // setPullLoadMoreCompleted.
        recyclerView.setRefreshing(true);
        recyclerView.setOnPullLoadMoreListener(this);
        // Load-more is turned off because one findAll reads every row, which is why onLoadMore is
        // empty.
        recyclerView.setPushRefreshEnable(false);
        adapter.setOnBtnClickListener(this);
        getXyxMessageData();
        editComment.setOnEditorActionListener(this);
        editComment.addTextChangedListener(this);
    }

    private void getXyxMessageData() {
        // Clearing first makes a refresh replace the rows instead of appending them. On a
        // DbException the list stays empty, but the adapter is still notified and the spinner
        // still stops.
        list.clear();
        try {
            List<XYXPushTable> pushs = db.findAll(XYXPushTable.class);
            if (pushs != null && pushs.size() > 0) {
                // Reverses the order findAll returned, so rows A, B, C display as C, B, A.
                Collections.reverse(pushs);
                list.addAll(pushs);
                Log.e("", "plcgo  xyxmessage   " + list.size());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        recyclerView.setPullLoadMoreCompleted();
    }


    private void getXyxDetail(int pos) {
        Map<String, String> map = new HashMap<>();
        // The server looks up the post by this row's showdynamicId.
        map.put("showId", "" + list.get(pos).showdynamicId);
        HttpUtils.Post("https://www.shop.example:443/appServer/showController/getShowByShowId", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo xyxdetail   " + result);
                XYXModelResponse response = JsonUtils.fromJson(result, XYXModelResponse.class);
                // Code "0" means success, and the returned model is passed as an extra to the
                // detail screen; any other code shows the server's errorMsg.
                if ("0".equals(response.code)) {
                    Intent intent = new Intent(XyxMessageActivity.this, XYXDetailActivity.class);
                    intent.putExtra("xyxModel", response.result);
                    open(intent);
                } else {
                    ToastUtils.showShortToast(XyxMessageActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ToastUtils.showShortToast(XyxMessageActivity.this, "获取数据失败");
            }
        });
    }

    private void comment(int pos) {
        content = editComment.getText().toString();
        // Only an exactly empty string is rejected, so text made only of spaces is still sent.
        if ("".equals(content)) {
            ToastUtils.showShortToast(this, "评论内容不能为空");
        } else {
            Log.e("", "plcgo comment　　" + content);
            Map<String,String> map = new HashMap<>();
            map.put("showId", "" + list.get(pos).showdynamicId);
            // fuId is the row's addLikeUserId, the user the reply is aimed at.
            map.put("fuId", "" + list.get(pos).addLikeUserId);
            map.put("content", content);
            // Needs JYYApplication.myself to be set for the id and token.
            map.put("userId", "" + JYYApplication.myself.id);
            map.put("token", JYYApplication.myself.token);
            HttpUtils.Post("https://www.shop.example:443/appServer/showCommentController/addShowComment", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "plcgo comment　　" + result);
                    NullMsgResponse response = JsonUtils.fromJson(result,NullMsgResponse.class);
                    if("0".equals(response.code)){
                        // On success the bar is hidden and the text cleared; clearing the text
                        // also fires afterTextChanged, which hides the bar as well.
                        linearComment.setVisibility(View.GONE);
                        editComment.setText("");
                    }else{
                        ToastUtils.showShortToast(XyxMessageActivity.this,response.errorMsg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Log.e("", "plcgo comment　error　" + ex.getMessage());
                    ToastUtils.showShortToast(XyxMessageActivity.this,"评论失败");
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        getXyxMessageData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void titleRightClick() {
        super.titleRightClick();
        try {
            // Delete with no where clause removes every row of the table, then the in-memory list
            // is cleared so the screen matches.
            db.delete(XYXPushTable.class);
            list.clear();
            adapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void delete(int pos) {
        try {
            // Deletes by id in the database first and then removes the same index from memory; if
            // the database call throws, the list is left unchanged.
            db.delete(XYXPushTable.class, WhereBuilder.b("id", "=", list.get(pos).id));
            list.remove(pos);
            adapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void btnClick(View v, int pos) {
        // A null view is ignored, and ids not listed in the switch do nothing.
        if (v != null) {
            switch (v.getId()) {
                case R.id.item_act_xyxmessage_txt_delete:
                    delete(pos);
                    break;
                case R.id.item_act_xyxmessage_image_icon:
                    Intent iconIntent = new Intent(this, HomePageActivity.class);
                    iconIntent.putExtra("userId", list.get(pos).addLikeUserId);
                    open(iconIntent);
                    break;
                case R.id.item_act_xyxmessage_txt_content:
                    this.pos = pos;
                    linearComment.setVisibility(View.VISIBLE);
                    // Focus is enabled before requestFocus so the field can take focus and the
                    // keyboard can open on it.
                    editComment.setFocusable(true);
                    editComment.setHint("回复:" + list.get(pos).addLikedUserName);
                    editComment.setFocusableInTouchMode(true);
                    editComment.requestFocus();
                    KeyBoardUtils.openKeybord(editComment, this);
                    break;
                case R.id.item_act_xyxmessage_txt_xyxcontent:
                case R.id.item_act_xyxmessage_image_xyxcontent:
                    getXyxDetail(pos);
                    break;

            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the send or done IME action, or a hardware Enter on key-down only, so one press
        // sends one comment; returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
            comment(pos);
            // The keyboard closes even when comment() rejected empty text.
            KeyBoardUtils.closeKeybord(editComment, this);
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting the last character hides the comment bar.
        if(s.length()<=0){
            linearComment.setVisibility(View.GONE);
        }
    }
}
