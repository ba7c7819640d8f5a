/*
 * Second registration step: takes the enterprise name, prefilled from Init.name, and requires it
 * to be non-empty and at least four characters. It then stores the name back into Init.name and
 * opens RegStep3Etp. Going back, by button or hardware key, finishes this screen and starts a
 * fresh RegStep1Etp, because step 1 finished itself on the way forward; step 1 then restores its
 * field from Init.phone.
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
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.utils.Init;

public class RegStep2Etp extends QuatezaActivity {
	public static RegStep2Etp ctx;
	@QuatezaViewInject(id = R.id.editText1)
	EditText content;
	@QuatezaViewInject(id = R.id.button3, click = "submit")
	Button submit;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.reg_s2_etp);
		content.setText(Init.name);
		ctx = this;
	}

	public void submit(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		if (content.getText().toString().equals("")) {
			Toast.makeText(this, "请输入您的姓名", 2000).show();
		} else if (content.getText().toString().length() < 4) {
			Toast.makeText(this, "企业名称太短了吧", 2000).show();
		} else {
			// Saved only after validation, so Init.name never holds a rejected value from this
			// screen.
			Init.name = content.getText().toString();
			Intent intent = new Intent(this, RegStep3Etp.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			finish();
		}
	}

	public void back(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		finish();
		Intent intent = new Intent(this, RegStep1Etp.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			Intent intent = new Intent(this, RegStep1Etp.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Consumes the back key after the manual navigation above, so the default back handling
		// does not also run.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
