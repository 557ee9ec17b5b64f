/*
 * Searches users by nickname or phone number and lists the matches; tapping a match opens that
 * user's home page. The signed-in user's own nickname and number are shown at the top, and a
 * header row opens the address book. A search starts when the keyboard sends or Enter is pressed.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.adapter.SearchFriendAdapter;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.SearchFriendResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnItemClickListener;
import com.rennevex.ezhuanjiao.models.FriendInfo;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_friend)
public class SearchFriendActivity extends BaseActivity implements OnItemClickListener, TextView.OnEditorActionListener {

    @ViewInject(R.id.act_searchfriend_recycler)
    private RecyclerView recyclerView;

    @ViewInject(R.id.act_searchfriend_txt_nickname)
    private TextView txtNickName;

    @ViewInject(R.id.act_searchfriend_txt_phone)
    private TextView txtPhone;

    @ViewInject(R.id.act_searchfriend_edit_search)
    private EditText editSearch;

    private List<FriendInfo> list;
    private SearchFriendAdapter adapter;

    private String keywork;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("搜索好友");
        initData();
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new SearchFriendAdapter(this, list);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemClickListener(this);

        // Both labels are filled only when a user is signed in. A phone value longer than 11
        // characters is replaced by the user's code under a different label.
        if (JYYApplication.myself != null) {
            txtNickName.setText("我的昵称：" + JYYApplication.myself.nickname);
            if (JYYApplication.myself.phone.length() > 11) {
                txtPhone.setText("转角号：" + JYYApplication.myself.code);
            } else {
                txtPhone.setText("手机号：" + JYYApplication.myself.phone);
            }

        }
        //给键盘设置监听
        editSearch.setOnEditorActionListener(this);
    }

    /**
     * Reads the trimmed input, so whitespace-only input counts as empty; empty input only shows a
     * hint and sends no request.
     */
    private void search() {
        //获取关键字，昵称或者手机号
        keywork = editSearch.getText().toString().trim();
        if ("".equals(keywork)) {
            ToastUtils.showShortToast(this, "请输入昵称或者手机号");
        } else {
            Map<String, String> map = new HashMap<>();
            //昵称或者手机号值
            map.put("lickStr", keywork);
            map.put("userId", "" + JYYApplication.myself.id);
            map.put("token", JYYApplication.myself.token);

            HttpUtils.Post("https://www.app-server.example:443/jyyServer/userController/selectUserByLike", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "devlog searchfriend   " + result);
                    SearchFriendResponse response = JsonUtils.fromJson(result, SearchFriendResponse.class);
                    // On code "0" the list is cleared and refilled in place, keeping the same
                    // object the adapter was built with, and the adapter is then told to redraw.
                    // An empty result keeps the cleared list and shows a not-found hint. Any other
                    // code leaves the previous results on screen.
                    if ("0".equals(response.code)) {
                        list.clear();
                        list.addAll(response.result);
                        adapter.notifyDataSetChanged();
                        if (list.size() <= 0) {
                            ToastUtils.showShortToast(SearchFriendActivity.this, "该手机号或昵称不存在");
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only logged; the list and the views stay as they were.
                    super.onError(ex, isOnCallback);
                    Log.e("", "devlog searchfriend  error   " + ex.getMessage());
                }
            });
        }
    }

    /**
     * Only the header row is bound here, and a tap on it opens AddressBookActivity.
     */
    @Event(R.id.header_act_searchfriend_linear)
    private void click(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.header_act_searchfriend_linear:
                    open(new Intent(this, AddressBookActivity.class));
                    break;
            }
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, HomePageActivity.class);
        intent.putExtra("userId", list.get(position).id);
        open(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true, consuming the event, only for the send action or the Enter key; every
        // other action returns false and keeps its default handling. event may be null when the
        // action comes from the keyboard's action button, hence the null check before reading its
        // key code.
        boolean isGo = false;
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            search();
            isGo = true;
        }
        return isGo;
    }
}
