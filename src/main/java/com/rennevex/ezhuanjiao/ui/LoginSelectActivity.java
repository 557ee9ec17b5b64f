/*
 * Entry screen for choosing a login method: QQ, WeChat, phone, plus links to the about and help
 * screens. For QQ or WeChat, login builds a LoginApi with this activity as listener. On success,
 * the platform's PlatformDb is passed to thirdLogin, which posts the profile to the server. A "0"
 * response stores the user in JYYApplication.myself, saves phone, password and first-run flag
 * through SPUtils, opens MainActivity and finishes. The progress dialog is hidden on resume and in
 * every login callback, whether success, cancel, failure or error.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.config.LoginApi;
import com.rennevex.ezhuanjiao.httpResponse.LoginResponse;
import com.rennevex.ezhuanjiao.interfaces.HttpCallBack;
import com.rennevex.ezhuanjiao.interfaces.OnLoginListener;
import com.rennevex.ezhuanjiao.utils.HttpUtils;
import com.rennevex.ezhuanjiao.utils.JsonUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.SPUtils;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 选择登录方式界面
 */
@ContentView(R.layout.activity_login_select)
public class LoginSelectActivity extends BaseActivity implements OnLoginListener {
	/**
	 * Set in initView and cleared in onDestroy, so it is non-null only while this screen exists.
	 */
	public static LoginSelectActivity instance;

	@Override
	protected void initView(Bundle savedInstanceState) {
		instance=this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dismisses any progress dialog left from a login attempt each time the screen comes back
		// to the front.
		ProgressDialogUtil.hide();
	}

	@Event({R.id.act_loginselect_relative_qq,R.id.act_loginselect_relative_weixin,R.id.act_loginselect_relative_phone,
			R.id.act_loginselect_image_about,R.id.act_loginselect_txt_about,R.id.act_loginselect_image_contacts,R.id.act_loginselect_txt_contacts})
	private void click(View v){
		if(v!=null){
			switch (v.getId()){
				case R.id.act_loginselect_relative_qq:
					// QQ and WeChat share one path; only the platform name passed to LoginApi
					// differs.
					login(QQ.NAME);
					break;
				case R.id.act_loginselect_relative_weixin:
					login(Wechat.NAME);
					break;
				case R.id.act_loginselect_relative_phone:
					startActivity(new Intent(this,LoginActivity.class));
					overridePendingTransition(R.anim.from_left_out, R.anim.from_left_in);
					break;
				case R.id.act_loginselect_image_about:
				case R.id.act_loginselect_txt_about:
					startActivity(new Intent(this,AboutUsActivity.class));
					overridePendingTransition(R.anim.from_left_out, R.anim.from_left_in);
					break;
				case R.id.act_loginselect_image_contacts:
				case R.id.act_loginselect_txt_contacts:
					// Both the contacts icon and the contacts text open the help screen with flag
					// set to 2.
					Intent helpIntent=new Intent(this,HelpActivity.class);
					helpIntent.putExtra("flag",2);
					startActivity(helpIntent);
					overridePendingTransition(R.anim.from_left_out, R.anim.from_left_in);
					break;
			}
		}

	}

	/**
	 * 登录
	 * @param platformName 登录的平台
	 */
	private void login(String platformName){
		// A new LoginApi is made per tap, with this activity as listener, so the outcome arrives
		// in the onLogin callbacks below.
		LoginApi api=new LoginApi();
		api.setPlatform(platformName);
		api.setOnLoginListener(this);
		api.login(this);
	}



	@Override
	public void onLoginSuccessed(Platform platform, HashMap<String, Object> res) {
		ProgressDialogUtil.hide();
		// The authorized profile held in the platform's PlatformDb is what gets sent to the
		// server.
		thirdLogin(platform.getDb());
	}

	@Override
	public void onLoginCancle() {
		ProgressDialogUtil.hide();
	}

	@Override
	public void onLoginFailed() {
		ProgressDialogUtil.hide();
	}


	/**
	 * 第三方登录
	 */
	private void thirdLogin(PlatformDb platDB) {
		final Map<String,String> map=new HashMap<>();
		// The platform user id, lower-cased, is sent as the phone value.
		String phone=platDB.getUserId().toLowerCase();
		int sex;
		// Gender "m" maps to 0; anything else, including an empty or unknown gender, maps to 1.
		if("m".equals(platDB.getUserGender()))
			sex=0;
		else
			sex=1;
		map.put("phone",phone);
		map.put("nickName",platDB.getUserName());
		map.put("sex",sex+"");
		map.put("key","");
		map.put("headImgUrl",platDB.getUserIcon());
		HttpUtils.Post("https://www.api.example:443/jyyServer/userController/thirdParty",map,new HttpCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				LoginResponse response= JsonUtils.fromJson(result, LoginResponse.class);
				Log.e("","plcgo thirdlogin  "+response.code);
				if("0".equals(response.code)){
					// The returned user becomes the app-wide current user before MainActivity
					// starts.
					JYYApplication.myself=response.result;
					Intent intent=new Intent(LoginSelectActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.from_left_out, R.anim.from_left_in);
					// Saves the returned phone and password for later runs; isFirstRun set to
					// false records that a login has happened.
					SPUtils.put(LoginSelectActivity.this,"isFirstRun",false);
					SPUtils.put(LoginSelectActivity.this,"phone",response.result.phone);
					SPUtils.put(LoginSelectActivity.this,"pwd",response.result.password);
					// finish takes this screen off the back stack once MainActivity is started.
					finish();
				}else{
					ToastUtils.showShortToast(LoginSelectActivity.this,response.errorMsg);
				}
				// The dialog is hidden for both the success and the error-message outcome of a
				// parsed response.
				ProgressDialogUtil.hide();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				Log.e("","plcgo thirdlogin  error   "+ex.getMessage());
				ToastUtils.showShortToast(LoginSelectActivity.this,"登录失败");
				ProgressDialogUtil.hide();
			}
		});
	}
}
