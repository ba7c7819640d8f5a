/*
 * Last registration screen: fills its two text views from the static Init phone and name, and on
 * the submit tap posts those with Init's password, token and version to Init.ip plus
 * "userService/reg.do" while a progress dialog shows. The reply string picks the outcome:
 * "success" closes the screen, "exist" and any other reply keep it open with a toast, and a failed
 * request dismisses the dialog and toasts. The back button and the hardware back key both close
 * this screen and start RegStep3Etp afresh, sliding in from the right. Init must already hold
 * every value read here, since this screen sets none of them.
 */
package com.quateza.reg.etp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.ui.QuatezaProgressDialog;
import com.quateza.utils.Init;

/**
 * Last register step: shows the phone and company name of steps 1 and 2 and posts them with the
 * password of step 3 to userService/reg.do. Steps 1-3 already closed themselves on the way here.
 */
public class RegStep4Etp extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.textView1)
	TextView phone;
	@QuatezaViewInject(id = R.id.textView2)
	TextView name;
	@QuatezaViewInject(id = R.id.button3, click = "submit")
	Button submit;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the views inflated from the layout pick
		// it up.
		setTheme(Init.theme);
		setContentView(R.layout.reg_s4_etp);
		phone.setText(Init.phone);
		name.setText(Init.name);
	}

	public void submit(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		// The dialog is final so that both callback paths below can dismiss it.
		final QuatezaProgressDialog dialog = QuatezaProgressDialog
				.createDialog(this);
		dialog.setMessage("正在加载");
		dialog.show();
		QuatezaParams params = new QuatezaParams();
		params.put("phone", Init.phone);
		params.put("name", Init.name);
		params.put("psw", Init.psw);
		// Concatenating with "" turns the token into a String whatever its type; a null token
		// would be sent as the text "null".
		params.put("token", Init.token + "");
		params.put("version", Init.version);
		QuatezaHttp fh = new QuatezaHttp();
		fh.post(Init.ip + "userService/reg.do", params,
				new QuatezaAjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						dialog.dismiss();
						Toast.makeText(RegStep4Etp.this, "网络连接失败", 2000)
								.show();
					}

					@Override
					public void onSuccess(String t) {
						dialog.dismiss();
						// The reply is matched as an exact string, and only "success" closes the
						// screen, so after "exist" or a failure the user stays here and can go
						// back to step 3.
						if (t.equals("success")) {
							finish();
							Toast.makeText(RegStep4Etp.this, "注册成功，请登录", 2000)
									.show();
						} else if (t.equals("exist")) {
							Toast.makeText(RegStep4Etp.this, "该手机号已被注册", 2000)
									.show();
						} else {
							Toast.makeText(RegStep4Etp.this, "注册失败，请重试", 2000)
									.show();
						}
					}
				});
	}

	public void back(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		// Step 3 is no longer on the back stack, so going back means finishing this screen and
		// starting a new RegStep3Etp.
		finish();
		Intent intent = new Intent(this, RegStep3Etp.class);
		startActivity(intent);
		// This is called after startActivity so the slide-right animation applies to this switch
		// rather than the default one.
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent = new Intent(this, RegStep3Etp.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Returning true for the back key consumes it, so the default handling does not finish the
		// screen a second time; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
