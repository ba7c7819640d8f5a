/*
 * Shows the login form and chooses a logo from the theme number stored in the Config row with id
 * 1. login posts the username, password, Init.token and the fixed tag "etp" to the login service.
 * When the reply array is non-empty, it saves the first entry's id, phone and name into Config,
 * registers for push and closes. If the main screen is on tab 2, it also adds a loading image
 * there and reloads that tab. forget and reg open the password-recovery and registration screens.
 */
package com.quateza.load;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.me.PswBackActivity;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaDB;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.reg.etp.RegStep1Etp;
import com.quateza.ui.ActionSheet;
import com.quateza.ui.QuatezaProgressDialog;
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;

/**
 * 登录注册
 * 
 *
 */
public class LoginActivity extends QuatezaActivity implements ActionSheet.ActionSheetListener {
	
	@QuatezaViewInject(id=R.id.editText1)
	EditText username;//用户名
	
	@QuatezaViewInject(id=R.id.editText2)
	EditText psw;//密码
	
	@QuatezaViewInject(id=R.id.imageView1)
	ImageView img;
	
	@QuatezaViewInject(click="forget",id=R.id.button2)
	Button forget;//忘记密码
	
	@QuatezaViewInject(click="reg",id=R.id.reg)
	Button reg;//注册
	
	@QuatezaViewInject(click="login",id=R.id.button1)
	Button login;//登录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.login);
		
		QuatezaDB db=QuatezaDB.create(this,"job.db");
		Config c = db.findById(1, Config.class);
		// Theme numbers 1 to 6 pick the matching logo, and any other value keeps the layout's
		// default image.
		int theme = c.getTheme();
		
		if(theme == 1){
			img.setImageDrawable(this.getResources().getDrawable(R.drawable.logo));
		}
		if(theme == 2){
			img.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_cyan));
		}
		if(theme == 3){
			img.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_green));
		}
		if(theme == 4){
			img.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_orange));
		}
		if(theme == 5){
			img.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_pink));
		}
		if(theme == 6){
			img.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_red));
		}
	}
	
	/**
	 * 忘记密码
	 * @param view
	 */
	public void forget(View view){//忘记密码
		// The alpha animation gives tap feedback on the pressed view before the recovery screen
		// slides in from the left.
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		Intent intent = new Intent(this,PswBackActivity.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * 用户登录
	 * @param view
	 */
	public void login(View view){//登录
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// Only fully empty fields are rejected, so input made only of spaces is sent as typed.
		if(username.getText().toString().equals("")||psw.getText().toString().equals("")){
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_LONG).show();
			return;
		}
		// Declared final so the callback can dismiss it on both failure and success.
		final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(this);
		dialog.setMessage("正在加载");
		dialog.show();
		String url = "userService/Login.do";
		QuatezaParams params = new QuatezaParams();
		params.put("username", username.getText().toString());
		params.put("psw", psw.getText().toString());
		// Concatenating with "" sends the token as text whatever its type.
		params.put("token", Init.token + "");
		params.put("version", "etp");
		QuatezaHttp fh = new QuatezaHttp();
		fh.post(Init.ip + url,params,new QuatezaAjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
		
			}

			@Override
			public void onSuccess(String msg) {
				try {
					dialog.dismiss();
					System.out.println("json:"+msg);
					// An empty array means no matching account. Otherwise only the first element's
					// id, phone and name are used.
					JSONArray array = new JSONArray(msg);
					if(array.length() == 0){
						Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_LONG).show();
					}else{
						QuatezaDB db=QuatezaDB.create(LoginActivity.this,"job.db");//保存登录信息
						Config c = db.findById(1, Config.class);
						// A non-numeric id throws here and is caught below, which leaves Config
						// unchanged and shows no message.
						c.setUserid(Integer.parseInt(array.getJSONObject(0).get("id").toString()));
						c.setUsername(array.getJSONObject(0).get("phone").toString());
						c.setToken(Init.token);
						c.setName(array.getJSONObject(0).get("name").toString());
						// The Config update is written before the push registration, which
						// registers under AppUtils.getUsername().
						db.update(c);
						XGPushManager.registerPush(LoginActivity.this,AppUtils.getUsername());//推送
						finish();
						// Only when tab 2 is current does this show a loading image, reload the
						// tab through the static MainEtpActivity.ctx and toast success.
						if(MainEtpActivity.tabid == 2){
							MainEtpActivity.ctx.add.setVisibility(View.VISIBLE);
							final ImageView img = new ImageView(LoginActivity.this);
							// The tag acts as state: a tap retries loadTab2 only when it reads
							// "fail", and taps are ignored while it reads "loading".
							img.setTag("loading");
							img.setImageResource(R.drawable.loading_big);
							MainEtpActivity.mother.addView(img);
							img.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(img.getTag().toString().equals("fail")){
										img.setTag("loading");
										img.setImageResource(R.drawable.loading_big);
										MainEtpActivity.ctx.loadTab2(img);
									}
								}
							});
							MainEtpActivity.ctx.loadTab2(img);
							Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * 注册
	 * @param view
	 */
	public void reg(View view){
		// Same tap animation and slide-left transition as forget, but it opens the first
		// registration step.
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		Intent intent = new Intent(this,RegStep1Etp.class);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Left empty because ActionSheet.ActionSheetListener requires it, and this class never shows
	 * an action sheet.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}
	
	/**
	 * 退出
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with a slide-right transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// Returns true for Back so the key is consumed, and passes every other key to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
