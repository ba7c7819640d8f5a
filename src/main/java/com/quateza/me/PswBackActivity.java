/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server for a
 * verification code, then types that code back. getCode posts the phone number, stores the
 * server's reply in realCode and starts a one-second timer that counts mount up to 60 while the
 * button shows a countdown. save compares the typed code with realCode. On a match it writes the
 * phone number into the shared Init.phone and opens PswResetActivity, which reads that value as
 * the username.
 */
package com.quateza.me;

import android.app.ProgressDialog;
import android.content.Intent;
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

import java.util.Timer;
import java.util.TimerTask;

public class PswBackActivity extends QuatezaActivity{
	@QuatezaViewInject(id=R.id.phone)
	EditText phone;
	@QuatezaViewInject(id=R.id.code)
	EditText code;
	@QuatezaViewInject(click="save",id=R.id.save)
	Button save;
	@QuatezaViewInject(click="getCode",id=R.id.getCode)
	Button getCode;
	@QuatezaViewInject(click="back",id=R.id.back)
	Button back;
	/**
	 * Holds the server's reply from getCode and stays empty until a request succeeds.
	 */
	String realCode="";
	/**
	 * Seconds elapsed in the resend countdown; it is written on the timer thread and read on the
	 * UI thread.
	 */
	int mount=0;
	Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
        setContentView(R.layout.psw_back);
     
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the countdown task from posting button updates after the screen is
		// gone; timer is still null if no code was ever requested.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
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
		 // Returning true for the back key consumes it, so super is skipped; any other key falls
		 // through to super by short-circuit.
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
	 }
	 
	public void save(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		
		if(code.getText().toString().equals("")||phone.getText().toString().equals("")){
			Toast.makeText(this, "请输入所有的内容", Toast.LENGTH_LONG).show();
		}else{
			//验证码一致
			if(code.getText().toString().equals(this.realCode)){
				// Init.phone is the hand-off to PswResetActivity, so it must be set before that
				// screen starts.
				Init.phone=phone.getText().toString();
				Intent intent = new Intent(this,PswResetActivity.class);
				
				startActivity(intent);
				finish();
				
			}else{
				//验证码不一致
				Toast.makeText(this, "验证码错误", Toast.LENGTH_LONG).show();
			}
			
		}
		
	
	}
	
	
	public void getCode(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		
		if(phone.getText().toString().equals("")){
			Toast.makeText(this, "请输入您的账号和手机号码", Toast.LENGTH_LONG).show();
		}else{
			try {
				final ProgressDialog dialog =ProgressDialog.show(this, "", "正在加载，请稍后 …", true, true);
				QuatezaHttp fh= new QuatezaHttp();
			    QuatezaParams params = new QuatezaParams();
			    params.put("phone", phone.getText().toString());
			    fh.post(Init.ip+"userService/getCode.do", params, new QuatezaAjaxCallBack<String>() {   
			        @Override  
			        public void onFailure(Throwable t, int errorNo, String strMsg) {
			        	dialog.dismiss();
						Toast.makeText(PswBackActivity.this, "网络连接失败，请重试", Toast.LENGTH_LONG).show();
			        }   
		
			        @Override  
			        public void onSuccess(String t) {
			        	dialog.dismiss();
			        	// Locking the phone field keeps the number that received the code from
			        	// being changed before save.
			        	phone.setEnabled(false);
			        	realCode=t;
			        	//倒计时期间禁止重发，并重新开始计数
			        	getCode.setEnabled(false);
			        	mount=0;
			        	//设置定时器，在倒计时结束后允许重发
			        	timer = new Timer();    
			        	// Fires at once and then every 1000 ms. The first tick sets mount to 1 and
			        	// the label to 59. The 60th tick, about 59 seconds in, restores the button
			        	// and cancels the timer.
			        	timer.schedule(new TimerTask()    
			             {    
			        		public void run()    
			        		{    
			        			mount++;
			        			
			        			// TimerTask runs on the timer's own thread, so the view changes
			        			// are posted to the UI thread.
			        			runOnUiThread(new Runnable(){
			        				public void run(){
			        					
			        					if(mount>=60){
			        						
			        						getCode.setEnabled(true);
			        						getCode.setText("获取验证码");
			        						getCode.setTextColor(getResources().getColor(R.color.title_blue));
			        						timer.cancel();
			        					}else{
			        						getCode.setText((60-mount)+"秒后重试");
			        						getCode.setTextColor(getResources().getColor(R.color.transparentgray));
			        					}
			        				}
			        			});
			        			
			        		}    
			             }, 0,1000);	 	
			        	Toast.makeText(PswBackActivity.this, "验证码已经发送至您的手机，请注意查收", Toast.LENGTH_LONG).show();
			        }   
			   });
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
