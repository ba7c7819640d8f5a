/*
 * Collects a suggestion or complaint and posts it with the user id to the suggestion service. Two
 * radio buttons pick the type: each handler checks its own button and clears the other, and save
 * turns the choice into type "0" or "1". The screen closes only when the server replies exactly
 * "success".
 */
package com.quateza.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class SuggestActivity extends QuatezaActivity{
	@QuatezaViewInject(click="jianyi",id=R.id.radioButton1)
	RadioButton jianyi;
	@QuatezaViewInject(click="tousu",id=R.id.RadioButton01)
	RadioButton tousu;
	@QuatezaViewInject(id=R.id.content)
	EditText content;
	@QuatezaViewInject(click="save",id=R.id.save)
	Button save;
	@QuatezaViewInject(click="back",id=R.id.back)
	Button back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
        setContentView(R.layout.suggest);
        
        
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
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
	 }
	 
	 /**
	  * Checks this button and clears the other, because the two are kept as a pair by these
	  * handlers.
	  */
	 public void jianyi(View v){
		 Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		 v.startAnimation(Anim_Alpha);
		jianyi.setChecked(true);
		tousu.setChecked(false);
	 }
	 public void tousu(View v){
		 Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		 v.startAnimation(Anim_Alpha);
		jianyi.setChecked(false);
		tousu.setChecked(true);
	 }
	 
	public void save(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		
		// Only an empty box is rejected; text made only of whitespace is still sent.
		if(content.getText().toString().equals("")){
			Toast.makeText(this, "请输入您的建议或投诉", Toast.LENGTH_LONG).show();
		}else{
			try {
				
				// Uses the library's own progress dialog, which is shown before the request and
				// dismissed in both callbacks.
				final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(this);
				dialog.setMessage("正在加载");
				dialog.show();
				
				QuatezaHttp fh= new QuatezaHttp();
			    QuatezaParams params = new QuatezaParams();
			    // userid is taken from AppUtils as is; this screen makes no login check of its
			    // own.
			    params.put("userid", AppUtils.getUserid());
			    // Type is "0" when jianyi is checked and "1" otherwise, so if neither button were
			    // checked the entry would be sent as type "1".
			    if(jianyi.isChecked()){
			    	params.put("type", "0");
			    }else{
			    	params.put("type", "1");
			    }
			    
			    params.put("content", content.getText().toString());
			 
			    fh.post(Init.ip+"suggestService/add.do", params, new QuatezaAjaxCallBack<String>() {   
			        @Override  
			        public void onFailure(Throwable t, int errorNo, String strMsg) {
			        	dialog.dismiss();
						Toast.makeText(SuggestActivity.this, "网络连接失败，请重试", Toast.LENGTH_LONG).show();
			        }   
		
			        @Override  
			        public void onSuccess(String t) {
			        	dialog.dismiss();
			      
			        	
			        	// Exact match on "success"; any other reply leaves the screen open with
			        	// the text still in place, so the user can resubmit.
			        	if(t.equals("success")){
			        		finish();
			        		Toast.makeText(SuggestActivity.this, "感谢您的反馈！", Toast.LENGTH_LONG).show();
			        		
			        	}else{
			        		Toast.makeText(SuggestActivity.this, "提交失败", Toast.LENGTH_LONG).show();
			        	}
			        	
			        }   
			   });
	
			} catch (Exception e) {
				// Exceptions while building or posting the request are only printed as a stack
				// trace, and no toast is shown.
				e.printStackTrace();
			}
			
		}
		
	}
}
