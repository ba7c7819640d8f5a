/*
 * Shows the profile of the user whose id is in Init.chatid. onCreate calls loadData, which posts
 * to getProfile with that id, the current user id and Init.jobid behind a progress dialog. It
 * splits the reply through getMapForJson into userinfo, friendinfo and sign arrays, then fills the
 * text fields, the add button label, the call button visibility and four photo slots. The add
 * button's label is the shared state: add() picks the addContact or delContact endpoint from it,
 * and its callback reads it again to choose messages and the next label. call() opens an
 * ActionSheet whose confirm entry, handled in onOtherButtonClick, dials the shown phone number.
 */
package com.quateza.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaBitmap;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.ui.ActionSheet;
import com.quateza.ui.QuatezaProgressDialog;
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalActivity extends QuatezaActivity  implements
ActionSheet.ActionSheetListener{
	 @QuatezaViewInject( id = R.id.TextView13)
	 TextView name;
	 @QuatezaViewInject( id = R.id.TextView11)
	 TextView sex;
	 @QuatezaViewInject( id = R.id.TextView09)
	 TextView age;
	 @QuatezaViewInject( id = R.id.TextView07)
	 TextView school;
	 @QuatezaViewInject( id = R.id.TextView05)
	 TextView email;
	 @QuatezaViewInject( id = R.id.TextView03)
	 TextView qq;
	 @QuatezaViewInject( id = R.id.phone)
	 TextView phone;
	 /**
	  * Container of the four photo views, hidden when none of the four paths has a value.
	  */
	 @QuatezaViewInject( id = R.id.img)
	 LinearLayout img;
	 /**
	  * The click attribute names the method run on tap, here call(View).
	  */
	 @QuatezaViewInject(click = "call",id = R.id.call)
	 Button call;
	 @QuatezaViewInject(click = "back",id = R.id.back)
	 Button back;
	 @QuatezaViewInject(click = "add",id = R.id.button1)
	 Button add;

	 @QuatezaViewInject(click="img1" , id = R.id.imageView1)
	 ImageView img1;
	 @QuatezaViewInject(click="img2" , id = R.id.ImageView01)
	 ImageView img2;
	 @QuatezaViewInject(click="img3" , id = R.id.ImageView02)
	 ImageView img3;
	 @QuatezaViewInject(click="img4" , id = R.id.ImageView03)
	 ImageView img4;
	    @Override   
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setTheme(Init.theme);
		    setContentView(R.layout.person);  
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    // Init.chatid must be set before this activity starts, because the request is sent
		    // right away.
		    loadData();			
		}
		public void loadData(){
				final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(PersonalActivity.this);
		        dialog.setMessage("正在加载");
		        dialog.show(); 
				// All parameters travel in the query string, which is why the post below passes
				// null params.
				String url = "userService/getProfile.do?userid=" + Init.chatid + "&self=" + AppUtils.getUserid() +"&jobid=" + Init.jobid ;
		        QuatezaHttp fh = new QuatezaHttp();
		        fh.post(Init.ip+url, null, new QuatezaAjaxCallBack<String>(){	        	
		            @Override
		            public void onFailure(Throwable t, int errorNo, String strMsg) {		            	
		                // On network failure the screen closes instead of showing empty fields.
		                dialog.dismiss();  
		                finish();
		                Toast.makeText(PersonalActivity.this, "网络连接失败，请重试",Toast.LENGTH_LONG).show();
		            }
		            @Override
		            public void onSuccess(String t) {	
		            	dialog.dismiss();
		            	try{
		            		// getMapForJson returns null for text that is not a JSON object, so
		            		// the next line then throws and the catch below handles it.
		            		Map<String, Object> myMap = getMapForJson(t);	
			            	// Each value is re-parsed from its string form; only the first
			            	// userinfo object is read, so an empty array throws.
			            	JSONArray  ja1 = new JSONArray(myMap.get("userinfo").toString());
			            	JSONArray  ja2 = new JSONArray(myMap.get("friendinfo").toString());
			            	JSONArray  ja4 = new JSONArray(myMap.get("sign").toString());
			            	// An empty sign array hides the call button; any non-empty one leaves
			            	// it shown.
			            	if(ja4.length() ==0 ){
			            		call.setVisibility(View.GONE);
			            	}
			            	// The anchored pattern blanks only a value that is exactly "null" (a
			            	// JSON null), so for example "nullable" stays as it is.
			            	name.setText(ja1.getJSONObject(0).get("name").toString().replaceAll("^null$", ""));
			            	// Only "1" shows male; any other value, "null" included, shows female.
			            	if(ja1.getJSONObject(0).get("sex").toString().equals("1")){
			            		sex.setText("男");
			            	}else{
			            		sex.setText("女");
			            	}
			            	age.setText(ja1.getJSONObject(0).get("age").toString().replaceAll("^null$", ""));
			            	school.setText(ja1.getJSONObject(0).get("school").toString().replaceAll("^null$", ""));
			            	email.setText(ja1.getJSONObject(0).get("email").toString().replaceAll("^null$", ""));
			            	qq.setText(ja1.getJSONObject(0).get("qq").toString().replaceAll("^null$", ""));
			            	phone.setText(ja1.getJSONObject(0).get("phone").toString().replaceAll("^null$", ""));
			            	// A non-empty friendinfo means the user is already a contact, so the
			            	// label offers removal; add() tests this exact text.
			            	if(ja2.length()==0){
			            		add.setText("添加到通讯录");
			            	}else{
			            		add.setText("删除好友");
			            	}
			            	String path1 = ja1.getJSONObject(0).get("img1").toString().replaceAll("^null$", "");
			            	String path2 = ja1.getJSONObject(0).get("img2").toString().replaceAll("^null$", "");
			            	String path3 = ja1.getJSONObject(0).get("img3").toString().replaceAll("^null$", "");
			            	String path4 = ja1.getJSONObject(0).get("img4").toString().replaceAll("^null$", "");

				            // Each slot has its own loader, with addimg as both the loading and
				            // the failure image.
				            QuatezaBitmap pb1 = QuatezaBitmap.create(PersonalActivity.this);
				            pb1.configLoadfailImage(R.drawable.addimg);
				            pb1.configLoadingImage(R.drawable.addimg);
				            pb1.display(img1, path1);
				            QuatezaBitmap pb2 = QuatezaBitmap.create(PersonalActivity.this);
				            pb2.configLoadfailImage(R.drawable.addimg);
				            pb2.configLoadingImage(R.drawable.addimg);
				            pb2.display(img2, path2);
				            QuatezaBitmap pb3 = QuatezaBitmap.create(PersonalActivity.this);
				            pb3.configLoadfailImage(R.drawable.addimg);
				            pb3.configLoadingImage(R.drawable.addimg);
				            pb3.display(img3, path3);
				            QuatezaBitmap pb4 = QuatezaBitmap.create(PersonalActivity.this);
				            pb4.configLoadfailImage(R.drawable.addimg);
				            pb4.configLoadingImage(R.drawable.addimg);
				            pb4.display(img4, path4);
				            // The photo row hides only when all four paths are empty after "null"
				            // is blanked.
				            if( path1.equals("") && path2.equals("") && path3.equals("") && path4.equals("")){
				            	img.setVisibility(View.GONE);
				            }

		            	}catch(Exception e){
		            		// A missing key or malformed array closes the screen with an error
		            		// toast.
		            		e.printStackTrace();
		            		finish();
		            		Toast.makeText(PersonalActivity.this, "数据异常，请联系客服",Toast.LENGTH_LONG).show();
		            	}
		            
		            }
		        });		
		}	
		public void call(View v){
			Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
			v.startAnimation(Anim_Alpha);
			// Order matters: the prompt is entry 0 and the confirm entry 1, which is the only
			// index onOtherButtonClick acts on.
			Vector<String> c = new Vector<String>();
			c.add("您确定要拨打电话吗？");
			c.add("确定");
			ActionSheet.create(this,getSupportFragmentManager())
			.setCancelButtonTitle("取消").firstTitle(true)
			.setOtherButtonTitles(c)
			.setCancelableOnTouchOutside(true)
			.setListener(this).show();	
		}
		public void add(View v){
			Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
			v.startAnimation(Anim_Alpha);
			final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(PersonalActivity.this);
	        dialog.setMessage("正在加载");
	        dialog.show(); 
			String url = "";
			// The current label decides whether this tap adds or deletes.
			if(add.getText().equals("添加到通讯录")){
				url = "userService/addContact.do?contactid=" + Init.chatid + "&userid=" + AppUtils.getUserid() ;
			}else{
				url = "userService/delContact.do?contactid=" + Init.chatid + "&userid=" + AppUtils.getUserid() ;
			}
	        QuatezaHttp fh = new QuatezaHttp();
	        fh.post(Init.ip+url, null, new QuatezaAjaxCallBack<String>(){
	            @Override
	            public void onFailure(Throwable t, int errorNo, String strMsg) {
	                dialog.dismiss();
	                Toast.makeText(PersonalActivity.this, "添加到通讯录失败",Toast.LENGTH_LONG).show();
	            }
	            @Override
	            public void onSuccess(String t) {
	            	dialog.dismiss();
	            	// Only an exact "success" body counts as success; any other text takes the
	            	// failure messages.
	            	if(t.equals("success")){
	            		// The label is re-read here and still matches the endpoint chosen above,
	            		// since only this branch changes it.
	            		if(add.getText().equals("添加到通讯录")){
	            			Toast.makeText(PersonalActivity.this, "成功添加到通讯录",Toast.LENGTH_LONG).show();
	            			// Flipping the label makes the next tap call delContact without
	            			// reloading the profile.
	            			add.setText("删除好友");
	            		}else{
	            			// A ChatActivity still held in its static ctx is finished along with
	            			// this screen.
	            			if(ChatActivity.ctx!=null){ ChatActivity.ctx.finish(); }
	            			finish();
	            			Toast.makeText(PersonalActivity.this, "成功删除所选联系人",Toast.LENGTH_LONG).show();
	            		}
	            	}else{
	            		if(add.getText().equals("添加到通讯录")){
		            		Toast.makeText(PersonalActivity.this, "添加到通讯录失败",Toast.LENGTH_LONG).show();
	            		}else{
	            			Toast.makeText(PersonalActivity.this, "删除联系人失败",Toast.LENGTH_LONG).show();
	            		}
	            	}
	            }
	        });					
		}
		public void back(View v){
			Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
			v.startAnimation(Anim_Alpha);
			finish();
		    this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			 if (keyCode == KeyEvent.KEYCODE_BACK){
				 finish();
				 this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			 }	
			 // The back key is consumed after finishing; other keys get the default handling.
			 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		}	
		/**
		 * Copies each top-level key of a JSON object into a HashMap; nested arrays and objects
		 * keep their org.json types, which is why loadData calls toString on them and parses
		 * again.
		 */
		public static Map<String, Object> getMapForJson(String jsonStr) {
			try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					Iterator<String> keyIter = jsonObject.keys();
					String key;
					Object value;
					Map<String, Object> valueMap = new HashMap<String, Object>();
					while (keyIter.hasNext()) {
						key = keyIter.next();
						// A JSON null is stored as JSONObject.NULL, not as Java null.
						value = jsonObject.get(key);
						valueMap.put(key, value);
					}
					return valueMap;
				} catch (Exception e) {
					e.printStackTrace();
					// Null is returned on any parse failure, so callers must expect it.
					return null;
				}
		}	    
		@Override
		public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		}	
		@Override
		public void onOtherButtonClick(ActionSheet actionSheet, int index) {
			// 下标0为提示标题，1为“确定”
			if(index == 1){
				// ACTION_CALL places the call without the dialer's confirmation and needs the
				// CALL_PHONE permission; a blanked phone field yields a bare "tel:" URI.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone.getText().toString()));   
				startActivity(intent);
			}			
		}
}
