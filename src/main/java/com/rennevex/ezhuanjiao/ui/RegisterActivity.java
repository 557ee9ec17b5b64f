/*
 * Collects a nickname, sex, phone number, SMS verification code and password for sign-up. Tapping
 * the code button disables it and starts a 30-second countdown thread that redraws the button
 * through the UI thread. At the same time the phone number is posted to the server, and the code
 * it returns is kept in identifyCode. register() checks each field in turn, stops with a toast at
 * the first failure, and compares the typed code with the stored one before it posts the form. Sex
 * is not read at submit time; the radio-group callback records it as each choice is made.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.httpResponse.IdentifyCodeResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.service.ZhuanJiaoService;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * xUtils binds the ViewInject fields to views of the ContentView layout, and initView relies on
 * radioSex being bound.
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.act_register_edit_nickname)
    private EditText editNickname;
    @ViewInject(R.id.act_register_edit_phone)
    private EditText editPhone;
    @ViewInject(R.id.act_register_rg_sex)
    private RadioGroup radioSex;
    @ViewInject(R.id.act_register_edit_identifycode)
    private EditText editIdentify;
    @ViewInject(R.id.act_register_edit_pass)
    private EditText editPass;
    @ViewInject(R.id.act_register_edit_pass_again)
    private EditText editPassAgain;
    @ViewInject(R.id.act_register_btn_identifycode)
    private Button btnIdentifyCode;
    /**
     * Code returned by the server for the latest request; 0 means there is no usable code, and
     * register() refuses to go on while it is 0.
     */
    private int identifyCode;

    private String nickname = "";
    private String phone = "";
    /**
     * "0" for male and "1" for female, set by onCheckedChanged; it stays empty until a radio
     * button is picked, and register() treats that as missing.
     */
    private String sex = "";
    private String pass = "";
    private String passAgain = "";
    /**
     * Static reference to the current activity, assigned in initView.
     */
    public static RegisterActivity instance;
    /**
     * Seconds left on the code-button countdown; reset to 30 when it runs out.
     */
    private int count = 30;
    /**
     * Keeps the countdown loop running; it is cleared when the count reaches zero or when the
     * activity is destroyed.
     */
    private boolean isStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText(getString(R.string.rapid_registation));
        instance = this;
        radioSex.setOnCheckedChangeListener(this);
    }

    /**
     * Routes clicks on the listed views to their action; any other id falls through the switch and
     * does nothing.
     */
    @Event({R.id.act_register_btn_identifycode, R.id.act_register_btn_register, R.id.act_register_txt_legal, R.id.act_register_btn_identifycode})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.act_register_btn_identifycode:
                getIdentifyCode();
                break;
            case R.id.act_register_btn_register:
                register();
                break;
            case R.id.act_register_txt_legal:
                open(new Intent(this, LegalNoticeActivity.class));
                break;
        }
    }

    /**
     * Each pass of the loop posts a button update to the UI thread, sleeps one second, then
     * decrements count. For example, the button shows 30, then 29, and so on; once count reaches 0
     * the UI pass re-enables the button, restores its label, resets count to 30 and clears isStart
     * so the loop ends.
     */
    private void timerThread() {
        isStart = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isStart) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (count > 0) {
                                    btnIdentifyCode.setText(count + "");
                                } else {
                                    isStart = false;
                                    count = 30;
                                    btnIdentifyCode.setEnabled(true);
                                    btnIdentifyCode.setText("获取验证码");
                                }

                            }
                        });
                        // Sleeping before the decrement keeps each number on screen for about one
                        // second.
                        Thread.sleep(1 * 1000);
                        count--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Validates the phone number, starts the countdown and requests an SMS code; the code in the
     * reply is stored for register() to check against.
     */
    private void getIdentifyCode() {

        phone = editPhone.getText().toString().trim();
        Log.e("", "plcgo phone  " + phone.length());
        // Any entry shorter than 11 characters after trimming is rejected; longer entries are
        // accepted as they are.
        if ("".equals(phone) || phone.length() < 11) {
            ToastUtils.showShortToast(this, "请输入正确的手机号");
        } else {
            // The button stays disabled until the countdown reaches zero, which blocks repeated
            // requests during that time.
            btnIdentifyCode.setEnabled(false);
            timerThread();
            Map<String, String> map = new HashMap<>();
            phone = editPhone.getText().toString().trim();
            map.put("phone", phone);
            HttpUtils.Post("https://www.server.example:443/jyyServer/userController/sendPhoneMsg", map, new HttpCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    Log.e("", "plcgo identifycode  " + result);
                    IdentifyCodeResponse response = JsonUtils.fromJson(result, IdentifyCodeResponse.class);
                    // A code of "0" marks success, and the numeric verification code is in the
                    // result field.
                    if ("0".equals(response.code)) {
                        identifyCode = response.result;
                    } else {
                        identifyCode = 0;
                        ToastUtils.showShortToast(RegisterActivity.this, response.errorMsg);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    // A failed request clears the stored code, so register() rejects whatever code
                    // is typed.
                    identifyCode = 0;

                }
            });
        }

    }

    /**
     * Checks the form in a fixed order: nickname, sex, phone, code, then password. Each check
     * shows a toast and returns on failure, so the request is sent only when all of them pass.
     */
    private void register() {
        nickname = editNickname.getText().toString().trim();
        if ("".equals(nickname)) {
            ToastUtils.showShortToast(this, "昵称不能为空");
            return;
        }
        if ("".equals(sex)) {
            ToastUtils.showShortToast(this, "请选择性别");
            return;
        }

        phone = editPhone.getText().toString().trim();
        Log.e("", "plcgo phone  " + phone.length());
        if ("".equals(phone) || phone.length() < 11) {
            ToastUtils.showShortToast(this, "请输入正确的手机号");
            return;
        }

        String identifyStr = editIdentify.getText().toString().trim();
        if ("".equals(identifyStr)) {
            ToastUtils.showShortToast(this, "请输入验证码");
            return;
        }
        // Rejects the entry when no server code is held or the typed number differs from it.
        if (identifyCode == 0 || Integer.parseInt(identifyStr) != identifyCode) {
            ToastUtils.showShortToast(this, "验证码不正确");
            return;
        }
        pass = editPass.getText().toString().trim();
        passAgain = editPassAgain.getText().toString().trim();
        if ("".equals(pass)) {
            ToastUtils.showShortToast(this, "密码不能为空");
            return;
        }
        // The minimum length of 6 applies to the trimmed password.
        if (pass.length() < 6) {
            ToastUtils.showShortToast(this, "密码长度不能小于6");
            return;
        }
        if (!pass.equals(passAgain)) {
            ToastUtils.showShortToast(this, "两次输入的密码不一致");
            return;
        }

        // The progress dialog is hidden again in both the success and the error callback.
        ProgressDialogUtil.show(this, "加载中...");

        Map<String, String> map = new HashMap<>();
        map.put("nickName", nickname);
        map.put("phone", phone);
        map.put("password", pass);
        map.put("sex", sex);
        // Sends the stored server code; the check above has already ensured it equals the typed
        // one.
        map.put("checkCode", identifyCode + "");
        map.put("headImgUrl", "");
        HttpUtils.Post("https://www.server.example:443/jyyServer/userController/register", map, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("", "plcgo  register   " + result);
                Response response = JsonUtils.fromJson(result, Response.class);
                // On success the service is started with the phone, password and tag 1 so the new
                // account logs in.
                if ("0".equals(response.code)) {
                    ToastUtils.showShortToast(RegisterActivity.this, "注册成功");
                    // 注册成功后登录
                    Intent intentLogin = new Intent(RegisterActivity.this, ZhuanJiaoService.class);
                    intentLogin.putExtra("phone", phone);
                    intentLogin.putExtra("pass", pass);
                    intentLogin.putExtra("tag", 1);
                    startService(intentLogin);
                } else {
                    // Shows the server's error message with one character replaced.
                    ToastUtils.showShortToast(RegisterActivity.this, response.errorMsg.replace("改", "该"));
                }
                ProgressDialogUtil.hide();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("", "plcgo  register   " + ex.getMessage());
                ToastUtils.showShortToast(RegisterActivity.this, "注册失败");
                ProgressDialogUtil.hide();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.act_register_rb_male:
                sex = "0";
                break;
            case R.id.act_register_rb_female:
                sex = "1";
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop; the thread exits once its current sleep ends.
        isStart = false;
    }
}
