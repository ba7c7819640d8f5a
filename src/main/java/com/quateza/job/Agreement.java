/*
 * Shows the agreement layout and nothing else. Both the on-screen back button and the device back
 * key finish the screen with a right-slide transition.
 */
package com.quateza.job;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.utils.Init;

/**
 * Shows the job publishing agreement that JobPublicActivity asks the company to accept.
 */
public class Agreement extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout inflates with it.
		setTheme(Init.theme);
		setContentView(R.layout.agreement);
	}

	public void back(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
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
		// Back is consumed so the default back handling does not run as well. Other keys go to
		// super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
