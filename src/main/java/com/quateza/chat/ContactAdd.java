/*
 * Searches contacts by the typed text and lists the matches. search() rejects empty input,
 * replaces the results container with a loading image and calls loadData(), which posts the text
 * and the current user id to the searchContact endpoint. On success, the container is rebuilt with
 * one inflated row per entry of the returned JSON array. Tapping a row stores its id in
 * Init.chatid and opens PersonalActivity. On failure, the loading image's tag becomes "fail" so
 * that tapping it retries; that tag is the state shared between the click handler and the HTTP
 * callbacks.
 */
package com.quateza.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaBitmap;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;

import org.json.JSONArray;

public class ContactAdd extends QuatezaActivity {   
	 @QuatezaViewInject( id = R.id.editText1)
	 EditText name;
	 @QuatezaViewInject( id = R.id.mother)
	 LinearLayout mother;
	 @QuatezaViewInject( id = R.id.imageView1)
	 ImageView img;
	 @QuatezaViewInject(click="search" ,id = R.id.button1)
	 Button search;
	 @QuatezaViewInject(click="back" , id = R.id.back)
	 Button back;
	 @Override   
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    // The theme is applied before setContentView so the inflated layout uses Init.theme.
		    setTheme(Init.theme);
		    setContentView(R.layout.contact_add);  
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 
        }
	 public void search(View v){	    
		// Only a truly empty string is rejected; text made of spaces passes and is sent as typed.
		if(name.getText().toString().equals("")){
			Toast.makeText(this, "请输入您要查询的信息",Toast.LENGTH_LONG).show();
		}else{
			// Drops earlier results or an older loading image before the new request starts.
			mother.removeAllViews();
			// This local view, not the injected img field, is passed to loadData, and its tag
			// tracks the request state.
			final ImageView img = new ImageView(this) ;
			img.setTag("loading");
			img.setImageResource(R.drawable.loading_big);
			mother.addView(img);	
			// 加载失败后点击图片重试
			img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Taps while the tag is "loading" do nothing, so a request in flight can't be
					// started twice from here.
					if(img.getTag().toString().equals("fail")){
						img.setTag("loading");
						img.setImageResource(R.drawable.loading_big);
						loadData(img);	
					}				
				}				
			});
			loadData(img);
		}
	 }
	 public void loadData(final ImageView img){
		 QuatezaHttp fh = new QuatezaHttp();
		 QuatezaParams params = new QuatezaParams();
		 // The EditText is read at call time, so a retry after editing sends the new text.
		 params.put("name", name.getText().toString());
		 params.put("userid", AppUtils.getUserid());
		 // Init.ip is joined directly to the path, so it must end with a slash.
		 fh.post(Init.ip+"userService/searchContact.do", params,new QuatezaAjaxCallBack<String>(){
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// The failed image stays in the container with tag "fail", which arms the
					// retry click above.
					img.setTag("fail");
					img.setImageResource(R.drawable.loading_big_fail);					
					Toast.makeText(ContactAdd.this, "查询失败",Toast.LENGTH_LONG).show();
				}
				@Override
				public void onSuccess(String t) {
					// Removes the loading image; rows are then added fresh for this response.
					mother.removeAllViews();
					try {
						// The reply must be a JSON array of objects with id, head, name and
						// profile keys; anything else throws and lands in the catch below.
						JSONArray ja1 = new JSONArray(t);
						for(int i=0 ; i<ja1.length() ;i++ ){
					        LayoutInflater inflater = getLayoutInflater();
					        final View view = inflater.inflate(R.layout.contactlistitem, null);
							ImageView head = (ImageView) view.findViewById(R.id.imageView1);
				            // This local TextView and the String img below shadow the EditText
				            // field and the method parameter inside the loop.
				            TextView name = (TextView) view.findViewById(R.id.textView1);
				            TextView subtitle = (TextView) view.findViewById(R.id.TextView01);
				            mother.addView(view);
				            String contactid = ja1.getJSONObject(i).get("id").toString();
				            String img = ja1.getJSONObject(i).get("head").toString();
				            String u = ja1.getJSONObject(i).get("name").toString();
				            String p = ja1.getJSONObject(i).get("profile").toString();

				            // A JSON null profile turns into the string "null" through toString,
				            // so that and an empty string both show the placeholder text.
				            if(p.equals("null")||p.equals("")){
				            	subtitle.setText("暂无简介");
				            }else{
					            subtitle.setText(p);
				            }
				            name.setText(u); 
				            
				            // The contact id rides on the row's tag so the click handler can read
				            // it back.
				            view.setTag(contactid);
				            // Each row gets its own loader, using the head drawable both while
				            // loading and on failure.
				            QuatezaBitmap pb = QuatezaBitmap.create(ContactAdd.this);
				            pb.configLoadingImage(R.drawable.head);
				            pb.configLoadfailImage(R.drawable.head);
				            pb.display(head, img);
				            view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Animation Anim_Alpha = AnimationUtils.loadAnimation(ContactAdd.this, R.anim.alpha_action);
									v.startAnimation(Anim_Alpha);
									// Init.chatid is the static hand-off that PersonalActivity
									// puts in its getProfile request.
									Init.chatid = view.getTag().toString() ;
									Intent intent = new Intent(ContactAdd.this, PersonalActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
				            });
				            
						}
					}catch(Exception e){
						// Parse errors show the same toast as network failures; rows added before
						// the error stay on screen.
						e.printStackTrace();
						Toast.makeText(ContactAdd.this, "查询失败",Toast.LENGTH_LONG).show();	
					}
				
				}
		 });
	 }
	 public void back(View v){
			Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
			v.startAnimation(Anim_Alpha);
			finish();
		    // The slide-right transition is set after finish so it plays as this screen closes.
		    this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	 }
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK){
			 finish();
			 this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		 }	
		 // The back key is consumed (true) after finishing; other keys go to the default handling.
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	 }
}
