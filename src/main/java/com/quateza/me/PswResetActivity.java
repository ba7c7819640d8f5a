/*
 * Runs the second step of password recovery: the user types a new password twice, and it is posted
 * with the phone number that PswBackActivity left in Init.phone as the username. The screen closes
 * only when the server answers exactly "success". Any other reply, or a network failure, leaves it
 * open with a toast.
 */
package com.quateza.me;

import android.app.ProgressDialog;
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
import com.quateza.utils.Init;

public class PswResetActivity extends QuatezaActivity{
	/**
	 * name and code hold the two entries that save requires to match; only code's text is sent as
	 * the password.
	 */
	@QuatezaViewInject(id=R.id.name)
	EditText name;
	@QuatezaViewInject(id=R.id.code)
	EditText code;
	@QuatezaViewInject(click="save",id=R.id.save)
	Button save;
	@QuatezaViewInject(click="back",id=R.id.back)
	Button back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
        setContentView(R.layout.psw_reset);
        
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void back(View v){
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		
	}
	 @Override  
	   public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
			 overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		 }
		 // The back key is consumed after finishing with the slide-right transition; other keys go
		 // to super.
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
	 }
	 
	public void save(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		
		// Both fields must be non-empty before equality is checked, so two empty fields never
		// count as a match.
		if(name.getText().toString().equals("")||code.getText().toString().equals("")){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		}else{
			if(name.getText().toString().equals(code.getText().toString())){
				try {
					// Indeterminate, cancelable dialog that both callbacks dismiss.
					final ProgressDialog dialog =ProgressDialog.show(this, "", "正在加载，请稍后 …", true, true);
					QuatezaHttp fh= new QuatezaHttp();
				    QuatezaParams params = new QuatezaParams();
				    // Init.phone comes from PswBackActivity, which sets it just before starting
				    // this screen.
				    params.put("username", Init.phone);
				    params.put("psw", code.getText().toString());
				    fh.post(Init.ip+"userService/pswReset.do", params, new QuatezaAjaxCallBack<String>() {   
				        @Override  
				        public void onFailure(Throwable t, int errorNo, String strMsg) {
				        	dialog.dismiss();
							Toast.makeText(PswResetActivity.this, "网络连接失败，请重试", Toast.LENGTH_LONG).show();
				        }   
			
				        @Override  
				        public void onSuccess(String t) {
				        	dialog.dismiss();
				      
				        	// This is an exact string compare, so a reply with extra whitespace or
				        	// different case counts as a failure.
				        	if(t.equals("success")){
				   
				        		finish();
				        		Toast.makeText(PswResetActivity.this, "密码重置成功", Toast.LENGTH_LONG).show();
				        	}else{
				        		Toast.makeText(PswResetActivity.this, "密码重置失败！", Toast.LENGTH_LONG).show();
				        	}
				        }   
				   });
		
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else{
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
			}
			
		}
		
		
	}
	
	

}
