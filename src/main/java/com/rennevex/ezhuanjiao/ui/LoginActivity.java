/*
 * Phone login screen that checks that both fields are filled, then hands the phone number and
 * password to ZhuanJiaoService with tag 1 rather than calling the server itself. A progress dialog
 * is shown once the service is started and is hidden when the activity is destroyed. The static
 * instance is set to this activity in initView. Buttons for registering and recovering a password
 * open their own screens.
 */
package com.rennevex.ezhuanjiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rennevex.ezhuanjiao.R;
import com.rennevex.ezhuanjiao.service.ZhuanJiaoService;
import com.rennevex.ezhuanjiao.utils.KeyBoardUtils;
import com.rennevex.ezhuanjiao.utils.ProgressDialogUtil;
import com.rennevex.ezhuanjiao.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 手机登录
 */

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity{
	public static LoginActivity instance;
	@ViewInject(R.id.act_login_edit_username)
	private EditText editName;

	@ViewInject(R.id.act_login_edit_pass)
	private EditText editPass;

	@Override
	protected void initView(Bundle savedInstanceState) {
		instance=this;
		initTitleBar();
		setTitleText("手机登录");
	}

	/**
	 * One handler serves the three bound views, which are told apart by id.
	 */
	@Event({R.id.act_login_btn_register,R.id.act_login_btn_login,R.id.act_login_txt_forgetpass})
	private void click(View v){
		if(v!=null){
			switch (v.getId()){
				case R.id.act_login_btn_register:
					open(new Intent(this, RegisterActivity.class));
					break;
				case R.id.act_login_btn_login:
					login();
					break;
				case R.id.act_login_txt_forgetpass:
					open(new Intent(this,ForgetPassActivity.class));
					break;
			}
		}
	}

	/**
	 * 登录账号
	 */
	private void login(){
		// Trimming makes input of only spaces count as empty; for example, "  " fails the check
		// below and shows a toast.
		String phone=editName.getText().toString().trim();
		String pass=editPass.getText().toString().trim();
		if("".equals(phone)){
			ToastUtils.showShortToast(this,"请输入用户名");
		}else if("".equals(pass)){
			ToastUtils.showShortToast(this,"请输入密码");
		}else{
			KeyBoardUtils.closeKeybord(editName,this);
			KeyBoardUtils.closeKeybord(editPass, this);
			ProgressDialogUtil.show(this,"正在登录...");
			Intent intentLogin=new Intent(this, ZhuanJiaoService.class);
			intentLogin.putExtra("phone",phone);
			intentLogin.putExtra("pass",pass);
			// The login itself is left to the service; tag 1 travels with the phone number and
			// password.
			intentLogin.putExtra("tag",1);
			startService(intentLogin);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the dialog shown in login() so it doesn't outlive the activity.
		ProgressDialogUtil.hide();
	}
}
