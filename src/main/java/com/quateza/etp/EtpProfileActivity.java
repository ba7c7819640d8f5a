/*
 * Collects a company introduction and saves it to the server. submit rejects empty text, shows a
 * progress dialog, and posts the user id and text to Init.ip plus userService/etpProfile.do. The
 * callback dismisses the dialog on either outcome and closes the screen only on a "success" reply.
 * The static ctx refers to the live instance until onDestroy clears it.
 */
package com.quateza.etp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;

public class EtpProfileActivity extends QuatezaActivity {

	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@QuatezaViewInject(id = R.id.button3, click = "submit")
	Button submit;
	@QuatezaViewInject(id = R.id.editText1)
	EditText content;

	@Override
	protected void onDestroy() {
		ctx = null;
		super.onDestroy();

	}

	boolean max = false;

    public static EtpProfileActivity ctx;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.etp_profile);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
         // Public static handle to this instance; onDestroy resets it to null.
         ctx = this;

	}

	public void submit(View view) {
		// Only a completely empty field is rejected; whitespace alone passes.
		if (content.getText().toString().equals("")) {
			Toast.makeText(EtpProfileActivity.this, "请输入企业简介", 2000).show();
			return;
		}

		final QuatezaProgressDialog dialog = QuatezaProgressDialog
				.createDialog(this);
		dialog.setMessage("正在加载");
		dialog.show();

		QuatezaParams p = new QuatezaParams();
		// The request pairs the text with the user id from AppUtils.
		p.put("userid", AppUtils.getUserid());
		p.put("content", content.getText().toString());

		String url = "userService/etpProfile.do";

		QuatezaHttp fh = new QuatezaHttp();
		fh.post(Init.ip + url, p, new QuatezaAjaxCallBack<String>() {

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				Toast.makeText(EtpProfileActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}

			public void onSuccess(String t) {
				try {
					// Dismissed before the reply is checked, so the dialog closes whatever the
					// response.
					dialog.dismiss();

					// The reply must equal "success" exactly; any other body counts as a failed
					// save.
					if (t.equals("success")) {
						finish();
						Toast.makeText(EtpProfileActivity.this, "企业简介保存成功", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(EtpProfileActivity.this, "企业简介保存失败", Toast.LENGTH_LONG)
								.show();
					}

				} catch (Exception e) {
					// Errors while handling the reply are printed and swallowed, and the screen
					// stays open.
					e.printStackTrace();
				}

			}
		});

	}

	public void back(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
