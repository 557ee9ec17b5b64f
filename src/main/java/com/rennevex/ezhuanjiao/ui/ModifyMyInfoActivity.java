/*
 * Lets the user edit one profile field, picked by the integer extra "modifyType" (1 nickname, 2
 * job, 3 hobby, 4 signature) and prefilled from the "value" extra. initView calls initData, which
 * sets the title, fills the text box and registers the activity as its own TextWatcher so any edit
 * enables the commit button. Commit trims the text and passes it as one argument of saveModify,
 * with empty strings in the other three. saveModify posts the full profile map, and on response
 * code "0" posts an EventBus StringEvent whose type comes from the one non-empty argument, then
 * closes the screen.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.UserInfoResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * @ClassName: ModifyMyInfoActivity
 * @Description:修改自己信息 (昵称  职业  爱好  个性)
 */
@ContentView(R.layout.activity_modify_my_info)
public class ModifyMyInfoActivity extends BaseActivity implements TextWatcher {
    @ViewInject(R.id.act_modifymyinfo_txt_title)
    private TextView txtTitle;
    @ViewInject(R.id.act_modifymyinfo_edit_content)
    private EditText editContent;
    @ViewInject(R.id.act_modifymyinfo_btn_commit)
    private Button btnCommit;

    /**
     * Stays 0 when the extra is missing; then initData skips the title and prefill, and commit's
     * switch sends nothing, as it does for any value outside 1 to 4.
     */
    private int modifyType;//1:昵称  2：职业  3:爱好  4：个性签名
    /**
     * Holds the prefilled value until commit overwrites it with the trimmed edited text. The
     * success callback reads this field, not a parameter, as the event payload, so it must not
     * change while a save is in flight.
     */
    private String content="";//原先内容

    @Override
    protected void initView(Bundle savedInstanceState) {
        initData();
    }

    /**
     * 接收数据  初始化数据
     */
    private void initData() {
        Intent data = getIntent();
        if (data != null) {
            modifyType = data.getIntExtra("modifyType", 0);
            // With type 0 the button is neither enabled nor disabled here, so it keeps its layout
            // state until the user types.
            if (modifyType != 0) {//修改类型
                switch (modifyType) {
                    case 1:
                        txtTitle.setText("修改昵称");
                        break;
                    case 2:
                        txtTitle.setText("职业");
                        break;
                    case 3:
                        txtTitle.setText("爱好");
                        break;
                    case 4:
                        txtTitle.setText("个性签名");
                        break;
                    default:
                        break;
                }
                // getStringExtra returns null when the extra is absent. The null branch disables
                // commit until an edit fires the watcher.
                content = data.getStringExtra("value");
                Log.e("", "plcgo  content  " + content);
                if (content != null) {
                    btnCommit.setEnabled(true);
                    editContent.setText(content);
                    Editable etext = editContent.getText();
                    // Puts the cursor after the prefilled text, so typing appends to the old
                    // value.
                    Selection.setSelection(etext, etext.length());
                } else {
                    btnCommit.setEnabled(false);
                }
            }

        }
        // Added after setText, so the prefill itself does not fire the watcher. Added even when
        // the intent is null.
        editContent.addTextChangedListener(this);
    }

    /**
     * 保存修改
     *
     * @param nickname
     * @param job
     * @param hobby
     * @param autograph
     */
    private void saveModify(final String nickname, final String job, final String hobby, final String autograph) {
        // The dialog is hidden in both callbacks below, so every request path dismisses it.
        ProgressDialogUtil.show(this, "正在保存修改");
        // Every save sends all profile keys; fields not being edited go as empty strings. For
        // example, editing the job to "teacher" sends nickName "", job "teacher", hobby "" and
        // autograph "".
        Map<String, String> map = new HashMap<String, String>();
        map.put("nickName", nickname);
        map.put("addres", "");
        map.put("cityId", "");
        map.put("job", job);
        map.put("hobby", hobby);
        map.put("autograph", autograph);
        map.put("birthday", "");
        map.put("name", "");
        map.put("headImgUrl", "");
        // Reads id and token from the global JYYApplication.myself, which must already be set when
        // this screen saves.
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://api.server.example:443/jyyServer/userController/refinedInfo", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  modify  " + result);
                UserInfoResponse response = JsonUtils.fromJson(result, UserInfoResponse.class);
                // Any code other than "0" shows the server's errorMsg and leaves the screen open
                // for another try.
                if ("0".equals(response.code)) {//成功
                    // The event type comes from the first non-empty argument, checked in nickname,
                    // job, hobby, autograph order. commit fills exactly one argument with text
                    // that is at least a space, so exactly one event is posted.
                    if (!"".equals(nickname)) {
                        EventBus.getDefault().post(new StringEvent(ModifyMyInfoActivity.this.content,EventBusMsgType.MODIFY_NICKNAME_BACK));
                    } else if (!"".equals(job)) {
                        EventBus.getDefault().post(new StringEvent(ModifyMyInfoActivity.this.content,EventBusMsgType.MODIFY_JOB_BACK));
                    } else if (!"".equals(hobby)) {
                        EventBus.getDefault().post(new StringEvent(ModifyMyInfoActivity.this.content,EventBusMsgType.MODIFY_HOBBY_BACK));
                    } else if (!"".equals(autograph)) {
                        EventBus.getDefault().post(new StringEvent(ModifyMyInfoActivity.this.content, EventBusMsgType.MODIFY_AUTOGRAPH_BACK));
                    }
                    // The screen is closed before the dialog is hidden.
                    close();
                } else {
                    ToastUtils.showShortToast(ModifyMyInfoActivity.this, response.errorMsg);
                }
                ProgressDialogUtil.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  modify  error   " + ex.getMessage());
                ToastUtils.showShortToast(ModifyMyInfoActivity.this, "保存失败");
                ProgressDialogUtil.hide();
            }
        });
    }

    /**
     * xUtils binds both the back image and the commit button to this method by id.
     */
    @Event({R.id.act_modifymyinfo_image_back, R.id.act_modifymyinfo_btn_commit})
    private void click(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.act_modifymyinfo_image_back:
                    close();
                    break;
                case R.id.act_modifymyinfo_btn_commit:
                    commit();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 保存修改
     */
    private void commit() {
        // Trimmed before checking, so a nickname of only spaces counts as empty and is rejected
        // below.
        content = editContent.getText().toString().trim();
        if (modifyType == 1 && "".equals(content.trim())) {
            ToastUtils.showShortToast(this, "昵称不能为空");
        } else {
            // Only the nickname must be non-empty. Other fields can be cleared, and they are sent
            // as a single space, which also keeps the argument non-empty for the event choice in
            // saveModify.
            if ("".equals(content)) {//内容为空时提交一个空格
                content = " ";
            }
            switch (modifyType) {
                case 1:
                    saveModify(content, "", "", "");
                    break;
                case 2:
                    saveModify("", content, "", "");
                    break;
                case 3:
                    saveModify("", "", content, "");
                    break;
                case 4:
                    saveModify("", "", "", content);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change, even deleting all text, enables the button; emptiness is checked only in
        // commit.
        btnCommit.setEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable s) {
        btnCommit.setEnabled(true);

    }
}
