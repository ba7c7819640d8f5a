/*
 * Shows the image at Init.url with loading and failure placeholders, and save() downloads the same
 * URL into a PNG file with a random name at the external storage root. Init.url must be set before
 * this activity starts, since onCreate and save both read it. Back navigation works as on the
 * other screens: finish with a slide-right transition.
 */
package com.quateza.chat;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaBitmap;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.utils.Init;

import java.util.UUID;

public class Preview extends QuatezaActivity {    
	 @QuatezaViewInject( id = R.id.imageView1)
	 ImageView img;
	 @QuatezaViewInject(click="save" , id = R.id.Button01)
	 Button save;
	 @QuatezaViewInject(click="back" , id = R.id.back)
	 Button back;
	 @Override   
		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setTheme(Init.theme);
		    setContentView(R.layout.preview);  
		    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		    QuatezaBitmap pb = QuatezaBitmap.create(this);
		    pb.configLoadingImage(R.drawable.loading2);
		    pb.configLoadfailImage(R.drawable.loadingfail2);
		    pb.display(img, Init.url);
    }
	 public void save(View v){	
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		// The root path has no trailing slash, which is why strPath below starts with one.
		final String PATH = Environment.getExternalStorageDirectory().toString();
		// A random UUID name means repeated saves never overwrite each other; the file always gets
		// a .png name, whatever the image format.
		final String strPath = "/"+UUID.randomUUID().toString()+".png" ;
		QuatezaHttp fh = new QuatezaHttp();
		// The raw callback type means onSuccess receives a plain Object rather than a typed
		// result.
		fh.download(Init.url ,PATH + strPath ,new QuatezaAjaxCallBack(){
            @Override
            public void onLoading(long count, long current) {
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(Preview.this, "下载失败",2000).show();
                super.onFailure(t, errorNo, strMsg);
            }
            @Override
            public void onSuccess(Object _file) {
                // The toast shows the full saved path so the user can find the file.
                Toast.makeText(Preview.this, "已经保存到 "+PATH + strPath ,2000).show();
                super.onSuccess(_file);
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
			 // The transition is set after finish so it plays as this screen closes.
			 this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		 }	
		 // The back key is consumed; other keys fall through to the default handling.
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	 }
}
