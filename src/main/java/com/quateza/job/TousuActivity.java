/*
 * Lets the user file a complaint about the job in Init.jobid. The lie and full buttons send a
 * fixed preset text, while submit sends what the user typed. All three post jobid, userid and
 * content to tousuService/add.do under Init.ip and show a progress dialog until the reply comes. A
 * reply body of exactly "success" closes the screen with a success toast. Any other body also
 * closes it but with a failure toast, while a network failure leaves the screen open.
 */
package com.quateza.job;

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
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;

public class TousuActivity extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.editText1)
	EditText content;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;
	/**
	 * The click attribute names the handler method, here lie(View); full and submit below are
	 * wired the same way.
	 */
	@QuatezaViewInject(id = R.id.button1, click = "lie")
	Button lie;
	@QuatezaViewInject(id = R.id.button2, click = "full")
	Button full;
	@QuatezaViewInject(id = R.id.button3, click = "submit")
	Button submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(Init.theme);
		setContentView(R.layout.tousu);
	}

	public void lie(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// Final so both callbacks can dismiss it; it is shown before the request starts.
		final QuatezaProgressDialog dialog = QuatezaProgressDialog
				.createDialog(this);
		dialog.setMessage("正在加载");
		dialog.show();
		String url = "tousuService/add.do";
		QuatezaHttp http = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("jobid", Init.jobid);
		params.put("userid", AppUtils.getUserid());
		// Fixed text saying the job is a fraud.
		params.put("content", "该职位是骗人的");
		http.post(Init.ip + url, params, new QuatezaAjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				Toast.makeText(TousuActivity.this, "投诉失败", 2000).show();
			}

			@Override
			public void onSuccess(String t) {
				dialog.dismiss();
				// Any server reply closes the screen. Only the body picks the toast, and equals is
				// case-sensitive, so "Success" counts as a failure.
				finish();
				if (t.equals("success"))
					Toast.makeText(TousuActivity.this, "投诉成功", 2000).show();
				else
					Toast.makeText(TousuActivity.this, "投诉失败", 2000).show();
			}
		});
	}

	public void full(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		final QuatezaProgressDialog dialog = QuatezaProgressDialog
				.createDialog(this);
		dialog.setMessage("正在加载");
		dialog.show();
		String url = "tousuService/add.do";
		QuatezaHttp http = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("jobid", Init.jobid);
		params.put("userid", AppUtils.getUserid());
		// Same request as lie, differing only in this preset text, which says the position is
		// already filled.
		params.put("content", "该职位已经招满了");
		http.post(Init.ip + url, params, new QuatezaAjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				Toast.makeText(TousuActivity.this, "投诉失败", 2000).show();
			}

			@Override
			public void onSuccess(String t) {
				dialog.dismiss();
				finish();
				if (t.equals("success"))
					Toast.makeText(TousuActivity.this, "投诉成功", 2000).show();
				else
					Toast.makeText(TousuActivity.this, "投诉失败", 2000).show();
			}
		});
	}

	public void submit(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// Only a completely empty field is rejected; text made only of spaces passes and is sent
		// as typed.
		if (content.getText().toString().equals(""))
			Toast.makeText(this, "请输入投诉内容", 2000).show();
		else {
			final QuatezaProgressDialog dialog = QuatezaProgressDialog
					.createDialog(this);
			dialog.setMessage("正在加载");
			dialog.show();
			String url = "tousuService/add.do";
			QuatezaHttp http = new QuatezaHttp();
			QuatezaParams params = new QuatezaParams();
			params.put("jobid", Init.jobid);
			params.put("userid", AppUtils.getUserid());
			params.put("content", content.getText().toString());
			http.post(Init.ip + url, params,
					new QuatezaAjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							dialog.dismiss();
							Toast.makeText(TousuActivity.this, "投诉失败", 2000)
									.show();
						}

						@Override
						public void onSuccess(String t) {
							dialog.dismiss();
							finish();
							if (t.equals("success"))
								Toast.makeText(TousuActivity.this, "投诉成功", 2000)
										.show();
							else
								Toast.makeText(TousuActivity.this, "投诉失败", 2000)
										.show();
						}
					});
		}
	}

	public void back(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		finish();
		// Called right after finish() so the closing uses the slide-right animation instead of the
		// default one.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// The back key is consumed and handled like the back button, including the slide-right
		// animation.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
