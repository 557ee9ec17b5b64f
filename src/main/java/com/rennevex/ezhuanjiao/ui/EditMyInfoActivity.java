/*
 * Shows and edits the current user's profile held in JYYApplication.myself. Head image and
 * birthday are saved here through saveModify. A head first goes through the image picker,
 * onActivityResult and uploadHead, and the returned file name is saved; a birthday comes from a
 * date dialog as seconds. Nickname, job, hobby and signature open ModifyMyInfoActivity, and their
 * changes come back as StringEvents handled in onEvent, so the screen registers with EventBus in
 * initView and unregisters in onDestroy. Successful saves update myself and post events so other
 * screens can refresh.
 */
package com.rennevex.ezhuanjiao.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.EventBusMsgType;
import com.rennevex.ezhuanjiao.httpResponse.UploadPicResponse;
import com.rennevex.ezhuanjiao.httpResponse.UserInfoResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.models.StringEvent;
import com.rennevex.ezhuanjiao.utils.BitmapUtils;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.TimeUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;
import com.rennevex.ezhuanjiao.views.CircleTransform;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑个人资料：头像、生日在本页修改，昵称、职业、爱好、个性签名在ModifyMyInfoActivity修改
 */
@ContentView(R.layout.activity_edit_my_info)
public class EditMyInfoActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to pick out the image picker's result.
     */
    private static final int CHOOSE_HEAD_CODE = 104;//选择头像

    @ViewInject(R.id.act_editmyinfo_image_head)
    private ImageView imageHead;
    @ViewInject(R.id.act_editmyinfo_txt_nickname)
    private TextView txtNickname;
    @ViewInject(R.id.act_editmyinfo_txt_birthday)
    private TextView txtBirthday;
    @ViewInject(R.id.act_editmyinfo_txt_job)
    private TextView txtJob;
    @ViewInject(R.id.act_editmyinfo_txt_hobby)
    private TextView txtHobby;
    @ViewInject(R.id.act_editmyinfo_txt_sign)
    private TextView txtSign;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registered first so edit results are received while this screen lives; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        initTitleBar();
        setTitleText("编辑资料");
        showHead();
        // Nickname and signature show cached values at once, while job and hobby stay blank until
        // getMyInfo returns.
        txtNickname.setText(JYYApplication.myself.nickname);
        txtSign.setText(JYYApplication.myself.autograph);
        showBirthday();
        getMyInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showHead() {
        // Falls back to the default head image when loading fails, and the image is center-cropped
        // and drawn round.
        Glide.with(this).load(JYYApplication.myself.headImgUrl).placeholder(R.mipmap.ic_head_loading).error(R.mipmap.ic_header_default)
                .centerCrop().transform(new CircleTransform(this)).into(imageHead);
    }

    private void showBirthday() {
        String birthday = JYYApplication.myself.birthday;
        // The birthday is a string of seconds since the epoch; null or empty shows 未设置 instead.
        if (birthday != null && !"".equals(birthday)) {
            // Seconds become milliseconds for the formatter, so 86400 becomes 86400000; the string
            // must be a whole number or parsing throws.
            long l = Long.parseLong(birthday) * 1000;
            // The text is the date as yyyy-MM-dd, then two spaces, then the constellation for that
            // date.
            txtBirthday.setText(TimeUtils.getTime(l, new SimpleDateFormat("yyyy-MM-dd")) + "  " + TimeUtils.getConstellation(TimeUtils.longToDate(l)));
        } else {
            txtBirthday.setText("未设置");
        }
    }

    /**
     * 职业、爱好只在用户资料里有
     */
    private void getMyInfo() {
        Map<String, String> map = new HashMap<>();
        // The own id is sent both as userId and as loginUserId to fetch this user's full profile.
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("loginUserId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Get("https://www.app-server.example:443/jyyServer/userController/getOtherPepleUserInfo", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  myinfo   " + result);
                UserInfoResponse response = JsonUtils.fromJson(result, UserInfoResponse.class);
                // On code "0" the signature is also refreshed from the server, replacing the
                // cached one shown in initView.
                if ("0".equals(response.code)) {
                    txtJob.setText(response.result.job);
                    txtHobby.setText(response.result.hobby);
                    txtSign.setText(response.result.autograph);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  myinfo  error   " + ex.getMessage());
            }
        });
    }

    @Event({R.id.act_editmyinfo_relative_head, R.id.act_editmyinfo_relative_nickname, R.id.act_editmyinfo_relative_birthday,
            R.id.act_editmyinfo_relative_job, R.id.act_editmyinfo_relative_hobby, R.id.act_editmyinfo_relative_sign})
    private void click(View view) {
        if (view != null) {
            // Each row either starts its editor here or passes its current text to
            // ModifyMyInfoActivity with a type number.
            switch (view.getId()) {
                case R.id.act_editmyinfo_relative_head:
                    // The picker result comes back to onActivityResult under CHOOSE_HEAD_CODE.
                    MultiImageSelector.create(this).start(this, CHOOSE_HEAD_CODE);
                    break;
                case R.id.act_editmyinfo_relative_nickname:
                    modify(1, txtNickname);
                    break;
                case R.id.act_editmyinfo_relative_birthday:
                    chooseBirthday();
                    break;
                case R.id.act_editmyinfo_relative_job:
                    modify(2, txtJob);
                    break;
                case R.id.act_editmyinfo_relative_hobby:
                    modify(3, txtHobby);
                    break;
                case R.id.act_editmyinfo_relative_sign:
                    modify(4, txtSign);
                    break;
            }
        }
    }

    /**
     * @param modifyType 1:昵称  2：职业  3:爱好  4：个性签名
     */
    private void modify(int modifyType, TextView txtValue) {
        Intent intent = new Intent(this, ModifyMyInfoActivity.class);
        intent.putExtra("modifyType", modifyType);
        // The text currently shown is passed so the editor starts from it.
        intent.putExtra("value", txtValue.getText().toString());
        open(intent);
    }

    private void chooseBirthday() {
        final Calendar calendar = Calendar.getInstance();
        String birthday = JYYApplication.myself.birthday;
        // The dialog opens on the saved birthday, or on 1990-01-01 when none is set; Calendar
        // months start at 0, so 0 is January.
        if (birthday != null && !"".equals(birthday)) {
            calendar.setTimeInMillis(Long.parseLong(birthday) * 1000);
        } else {
            calendar.set(1990, 0, 1);
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Hour, minute and second are zeroed, and integer division below drops the
                // leftover milliseconds, so the saved value is whole seconds at midnight in the
                // device time zone.
                calendar.set(year, month, dayOfMonth, 0, 0, 0);
                // An empty head argument makes saveModify save only the birthday.
                saveModify("", "" + calendar.getTimeInMillis() / 1000);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing result intent or an empty path list starts no upload; only the first picked
        // path is used.
        if (requestCode == CHOOSE_HEAD_CODE && data != null) {
            ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
            if (pathList != null && pathList.size() > 0) {
                uploadHead(pathList.get(0));
            }
        }
    }

    /**
     * 上传头像图片，成功后保存为头像
     */
    private void uploadHead(String path) {
        Bitmap bitmap = BitmapUtils.getBitmapFromFile(new File(path), 600, 800);
        // A null bitmap means the file could not be read, so the upload is abandoned with a toast.
        if (bitmap == null) {
            ToastUtils.showShortToast(this, "图片读取失败");
            return;
        }
        String photo = BitmapUtils.bitmaptoString(bitmap);
        // Recycled right after encoding because only the string is sent; the bitmap must not be
        // used after this.
        bitmap.recycle();
        ProgressDialogUtil.show(this, "正在上传头像...");
        Map<String, String> map = new HashMap<>();
        // The encoded image goes in the base64 form field together with the user's id and token.
        map.put("base64", photo);
        map.put("userId", "" + JYYApplication.myself.id);
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://www.publish-host.example:443/jyyServer/uploadController/upload", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo upload head   " + result);
                UploadPicResponse response = JsonUtils.fromJson(result, UploadPicResponse.class);
                // Hidden before saveModify shows its own progress dialog.
                ProgressDialogUtil.hide();
                if ("0".equals(response.code)) {
                    // The returned file name is saved as the new head URL, and the empty birthday
                    // selects the head branch in saveModify.
                    saveModify(response.fileName, "");
                } else {
                    ToastUtils.showShortToast(EditMyInfoActivity.this, response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo upload head  error   " + ex.getMessage());
                ToastUtils.showShortToast(EditMyInfoActivity.this, "上传失败");
                ProgressDialogUtil.hide();
            }
        });
    }

    /**
     * 保存头像或生日（秒），另一项为空
     */
    private void saveModify(final String headImgUrl, final String birthday) {
        ProgressDialogUtil.show(this, "正在保存修改");
        Map<String, String> map = new HashMap<String, String>();
        // Every profile field is sent; both callers leave one of headImgUrl and birthday empty,
        // and the remaining fields are sent empty as well.
        map.put("nickName", "");
        map.put("addres", "");
        map.put("cityId", "");
        map.put("job", "");
        map.put("hobby", "");
        map.put("autograph", "");
        map.put("birthday", birthday);
        map.put("name", "");
        map.put("headImgUrl", headImgUrl);
        map.put("userId", JYYApplication.myself.id + "");
        map.put("token", JYYApplication.myself.token);
        HttpUtils.Post("https://api.server.example:443/jyyServer/userController/refinedInfo", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  modify  " + result);
                UserInfoResponse response = JsonUtils.fromJson(result, UserInfoResponse.class);
                if ("0".equals(response.code)) {
                    // A non-empty head URL picks the head branch; otherwise the call was a
                    // birthday save, as with saveModify("", "86400").
                    if (!"".equals(headImgUrl)) {
                        JYYApplication.myself.headImgUrl = headImgUrl;
                        showHead();
                        // Posts the new head URL so other screens showing it can update.
                        EventBus.getDefault().post(new StringEvent(headImgUrl, EventBusMsgType.EDIT_MYINFO_HEADER_BACK));
                    } else {
                        // The cached birthday is updated before showBirthday, which reads it from
                        // myself.
                        JYYApplication.myself.birthday = birthday;
                        showBirthday();
                        EventBus.getDefault().post(new StringEvent(birthday, EventBusMsgType.EDIT_AGE_BACK));
                    }
                } else {
                    ToastUtils.showShortToast(EditMyInfoActivity.this, response.errorMsg);
                }
                // Closes the dialog whether or not the server accepted the save.
                ProgressDialogUtil.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  modify  error   " + ex.getMessage());
                ToastUtils.showShortToast(EditMyInfoActivity.this, "保存失败");
                ProgressDialogUtil.hide();
            }
        });
    }

    /**
     * Runs on the main thread, so posted events can set the text views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringEvent event) {
        // Any other message type is ignored.
        switch (event.msgType) {
            case EventBusMsgType.MODIFY_NICKNAME_BACK: //修改昵称
                // Nickname and signature also update the cached user, while job and hobby only
                // change the text shown here.
                JYYApplication.myself.nickname = (String) event.msg;
                txtNickname.setText((String) event.msg);
                break;
            case EventBusMsgType.MODIFY_JOB_BACK: //修改职业
                txtJob.setText((String) event.msg);
                break;
            case EventBusMsgType.MODIFY_HOBBY_BACK: //修改爱好
                txtHobby.setText((String) event.msg);
                break;
            case EventBusMsgType.MODIFY_AUTOGRAPH_BACK: //修改个性签名
                JYYApplication.myself.autograph = (String) event.msg;
                txtSign.setText((String) event.msg);
                break;
        }
    }
}
