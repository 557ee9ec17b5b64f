/*
 * Lets the user file a complaint against another user whose id arrives in the intent extra
 * "userId". Tapping the title bar's right-hand "提交" action runs complaint(). That method checks
 * the text, hides the keyboard and posts a form with the target id, the current user's id and
 * token from JYYApplication.myself, the content and the current time. A response code of "0" shows
 * a toast and closes the screen. A text link opens ComplaintInstructionActivity.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.KeyBoardUtils;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_complaint)
public class ComplaintActivity extends BaseActivity {

    @ViewInject(R.id.act_complaint_edit_content)
    private EditText editContent;

    /**
     * Target user's id; 0 means the extra was absent, and complaint then does nothing.
     */
    private int userId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText("投诉");
        setRightTitltText("提交");
        initData();
    }

    private void initData() {
        userId = getIntent().getIntExtra("userId", 0);
    }

    /**
     * 提交投诉
     */
    private void complaint() {
        if (userId != 0) {
            String content = editContent.getText().toString().trim();
            // The text was trimmed first, so whitespace-only input counts as empty and gets a
            // toast instead of a request.
            if ("".equals(content)) {
                ToastUtils.showShortToast(this, "投诉内容不能为空");
            } else {
                KeyBoardUtils.closeKeybord(editContent, this);
                Map<String, String> map = new HashMap<>();
                // Numbers are turned into strings by concatenating them with "" because the form
                // map holds only strings.
                map.put("bereportedId", "" + userId);
                map.put("userId", "" + JYYApplication.myself.id);
                map.put("token", JYYApplication.myself.token);
                map.put("content", content);
                map.put("time", "" + TimeUtils.getCurrentTimeInLong());
                HttpUtils.Post("https://www.server.example:443/jyyServer/showController/showReport", map, new HttpCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        Log.e("", "plcgo complaint   " + result);
                        // Any code other than "0" is only logged, and the screen stays open with
                        // the text intact.
                        Response response = JsonUtils.fromJson(result, Response.class);
                        if ("0".equals(response.code)) {
                            ToastUtils.showShortToast(ComplaintActivity.this, "提交成功");
                            close();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        Log.e("", "plcgo complaint  error " + ex.getMessage());
                    }
                });
            }
        }
    }

    @Override
    protected void titleRightClick() {
        // The base handling runs first, then the submit attempt.
        super.titleRightClick();
        complaint();
    }

    @Event({R.id.act_complaint_txt_instructions})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_complaint_txt_instructions:
                    open(new Intent(this, ComplaintInstructionActivity.class));
                    break;
            }
        }
    }
}
