/*
 * Lets a user reset the password for a phone number in two steps. The code button checks the
 * number, starts a 30-second countdown on the button and asks the server to send a code, keeping
 * the code the server returns in identifyCode. The modify button then checks the number, the code
 * and both passwords locally and posts the new password. Both buttons reach the annotated click
 * handler, which dispatches by view id. A code request must succeed before modifyPass can pass,
 * since identifyCode stays 0 until then.
 */
package com.rennevex.ezhuanjiao.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.httpResponse.IdentifyCodeResponse;
import com.rennevex.ezhuanjiao.httpResponse.Response;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forget_pass)
public class ForgetPassActivity extends BaseActivity{

    @ViewInject(R.id.act_forgetpass_edit_phone)
    private EditText editPhone;// 输入手机号
    @ViewInject(R.id.act_forgetpass_edit_identifycode)
    private EditText editIdentifyCode;// 输入验证码
    @ViewInject(R.id.act_forgetpass_btn_identifycode)
    private Button btnIdentifyCode;// 获取验证码按钮
    @ViewInject(R.id.act_forgetpass_edit_pass)
    private EditText editPass;// 输入密码
    @ViewInject(R.id.act_forgetpass_edit_pass_again)
    private EditText editPassAgain;// 确认密码

    private String phone;

    /**
     * Holds the code from the last successful send response; 0 means none was received, and
     * modifyPass refuses any entry while it is 0.
     */
    private int identifyCode;// 验证码

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        setTitleText(getString(R.string.forget_pass_no));
    }

    /**
     * Runs its checks in order and stops at the first failure with a toast: a non-empty
     * 11-character phone, a non-empty code equal to identifyCode, a trimmed password of at least 6
     * characters, and a matching confirmation. Only when all pass is the request sent.
     */
    private void modifyPass(){
        phone = editPhone.getText().toString().trim();
        if ("".equals(phone)){
            ToastUtils.showShortToast(this,"请输入手机号");
            return;
        }
        if (phone.length() != 11){
            ToastUtils.showShortToast(this,"请输入正确的手机号");
            return;
        }
        // 判断验证码
        String identifyStr = editIdentifyCode.getText().toString().trim();
        if ("".equals(identifyStr)){
            ToastUtils.showShortToast(this,"请输入验证码");
            return;
        }
        // The typed text is compared as a number, not as text, so an entry of "012345" matches a
        // stored 12345.
        if (identifyCode == 0 || Integer.parseInt(identifyStr) != identifyCode){
            ToastUtils.showShortToast(this,"验证码不正确, 请重新输入");
            return;
        }
        // 判断密码
        String pass = editPass.getText().toString().trim();
        String passAgain = editPassAgain.getText().toString().trim();
        if ("".equals(pass)){
            ToastUtils.showShortToast(this,"密码不能为空");
            return;
        }
        if (pass.length() < 6){
            ToastUtils.showShortToast(this,"密码长度不能小于6");
            return;
        }
        if (!pass.equals(passAgain)){
            ToastUtils.showShortToast(this,"两次输入的密码不一致");
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);
        map.put("pwd",pass);
        // Sends the stored server code rather than the typed text; the two are numerically equal
        // once the check above has passed.
        map.put("checkCode",""+identifyCode);
        HttpUtils.Post("https://www.app-server.example:443/jyyServer/userController/recoverPassword", map, new HttpCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","plcgo  modifypass   "+result);
                Response response = JsonUtils.fromJson(result,Response.class);
                // A code of "0" marks success, after which the screen closes; any other code shows
                // the server's errorMsg and leaves the form open for another try.
                if ("0".equals(response.code)){
                    ToastUtils.showShortToast(ForgetPassActivity.this,"更改成功");
                    close();
                }else {
                    ToastUtils.showShortToast(ForgetPassActivity.this,response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                Log.e("","plcgo  modifypass  error   "+ex.getMessage());
            }
        });
    }

    /**
     * Shared between the countdown thread and the UI thread: isStart keeps the loop running, and
     * count is the number of seconds left shown on the button.
     */
    private boolean isStart =false;// 计时器是否开始
    private int count = 30;//进度计时器时间

    /**
     * 计时器
     */
    private void timerThread(){
        // Each pass posts a button update to the UI thread, sleeps one second and then decrements
        // count, so from 30 the button shows 30, 29 … 1. When the posted check sees count at 0, it
        // clears isStart, resets count to 30 and re-enables the button with its "获取验证码" text,
        // which ends the loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isStart){
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (count>0){ //如果时间大于0   显示剩余秒数
                                    btnIdentifyCode.setText("" + count);
                                }else {
                                    isStart = false;
                                    count = 30;
                                    btnIdentifyCode.setEnabled(true);
                                    btnIdentifyCode.setText("获取验证码");
                                }
                            }
                        });
                        Thread.sleep(1000);
                        --count;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 获取验证码
     */
    private void getIdentifyCode(){
        phone = editPhone.getText().toString().trim();
        if ("".equals(phone)){
            ToastUtils.showShortToast(this,"请输入手机号");
            return;
        }
        if (phone.length() != 11){
            ToastUtils.showShortToast(this,"请输入正确的手机号");
            return;
        }
        // Disabling the button before the request stops repeated sends while the countdown runs;
        // the countdown, not the server response, enables it again.
        btnIdentifyCode.setEnabled(false);
        isStart = true;
        // 开始倒计时
        timerThread();
        Map<String,String> map = new HashMap<>();
        phone = editPhone.getText().toString().trim();
        map.put("phone",phone);
        HttpUtils.Post("https://www.app-server.example:443/jyyServer/userController/sendPhoneMsg",map,new HttpCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Log.e("","plcgo identifycode  received");
                IdentifyCodeResponse response = JsonUtils.fromJson(result,IdentifyCodeResponse.class);
                // On success the numeric code in the response's result is stored for modifyPass to
                // compare against; on a server error or a network failure it is reset to 0, so an
                // earlier code can no longer be used.
                if ("0".equals(response.code)){
                    identifyCode = response.result;
                }else {
                    identifyCode = 0;
                    ToastUtils.showShortToast(ForgetPassActivity.this,response.errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                identifyCode = 0;
            }
        });
    }

    @Event({R.id.act_forgetpass_btn_modify,
            R.id.act_forgetpass_btn_identifycode})
    private void click(View view){
        // Null views are ignored; only the two ids listed in the annotation reach this switch.
        if (view != null){
            switch (view.getId()){
                case R.id.act_forgetpass_btn_modify:
                    modifyPass();
                    break;
                case R.id.act_forgetpass_btn_identifycode:
                    getIdentifyCode();
                    break;
            }
        }
    }
}
