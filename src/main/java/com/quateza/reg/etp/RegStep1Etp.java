/*
 * Collects and verifies the phone number in the first enterprise registration step. getCode posts
 * the number to the server, keeps the returned string in realCode and starts a one-second
 * countdown Timer that keeps the request button disabled for 60 ticks. submit compares the typed
 * code with realCode, then saves the number into the shared Init.phone and moves to RegStep2Etp.
 * The timer thread hands each button update to runOnUiThread, and onDestroy cancels the timer so
 * no tick reaches a destroyed screen.
 */
package com.quateza.reg.etp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.ui.QuatezaProgressDialog;
import com.quateza.utils.Init;

import java.util.Timer;
import java.util.TimerTask;

public class RegStep1Etp extends QuatezaActivity {
	/**
	 * Set in onCreate, so it refers to the most recently created instance.
	 */
	public static RegStep1Etp ctx;
	@QuatezaViewInject(id = R.id.EditText01)
	EditText code;
	@QuatezaViewInject(id = R.id.editText1)
	EditText content;
	@QuatezaViewInject(id = R.id.code, click = "getCode")
	Button getCode;
	@QuatezaViewInject(id = R.id.button3, click = "submit")
	Button submit;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	/**
	 * Server reply from the last successful getCode; it stays null until then, so submit rejects
	 * any typed code before one has been fetched.
	 */
	private String realCode;
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.reg_s1_etp);
		// Prefills from Init.phone, so when a later step starts this screen again the saved number
		// reappears.
		content.setText(Init.phone);
		ctx = this;
	}

	public void submit(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		// Checks run in order (empty, exactly 11 characters, code match), and only the first
		// failing one shows its message.
		if (content.getText().toString().equals("")) {
			Toast.makeText(this, "请输入您的手机号", 2000).show();
		} else if (content.getText().length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", 2000).show();
		} else if (!code.getText().toString().equals(realCode)) {
			Toast.makeText(this, "验证码错误", 2000).show();
		} else {
			Init.phone = content.getText().toString();
			Intent intent = new Intent(this, RegStep2Etp.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			// Finishing removes this step from the back stack, which is why step 2 starts a new
			// RegStep1Etp to go back.
			finish();
		}
	}

	// Seconds elapsed in the resend countdown
	int mount = 0;

	public void getCode(View v) {
		// On failure both are re-enabled; on success only the button is, by the countdown, so the
		// field stays locked to the number the code was sent to.
		content.setEnabled(false);
		getCode.setEnabled(false);
		try {
			final QuatezaProgressDialog dialog = QuatezaProgressDialog
					.createDialog(this);
			dialog.setMessage("正在加载");
			dialog.show();
			final String url = "userService/getCode.do";
			QuatezaHttp fh = new QuatezaHttp();
			QuatezaParams params = new QuatezaParams();
			params.put("phone", content.getText().toString());
			fh.post(Init.ip + url, params,
					new QuatezaAjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							dialog.dismiss();
							content.setEnabled(true);
							getCode.setEnabled(true);
							Toast.makeText(RegStep1Etp.this, "验证码获取失败", 2000)
									.show();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							dialog.dismiss();
							realCode = t;
							// Countdown trace: the task runs at once and then every 1000 ms; the
							// first tick makes mount 1 and shows 59, and the 60th tick brings
							// mount to 60, re-enables the button and cancels the timer.
							mount = 0;
							timer = new Timer();
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									// Incremented on the timer thread and read on the UI thread
									// inside the posted Runnable.
									mount++;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (mount >= 60) {
												getCode.setEnabled(true);
												getCode.setText("获取验证码");
												getCode.setTextColor(getResources().getColor(R.color.black));
												timer.cancel();
											} else {
												getCode.setText((60 - mount)
														+ "秒后重试");
												getCode.setTextColor(getResources().getColor(R.color.transparentgray));
											}
										}
									});
								}
							}, 0, 1000);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Null when no code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void back(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// The back key is consumed (true) after finishing with the reverse slide; other keys get
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
