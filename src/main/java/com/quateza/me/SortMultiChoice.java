/*
 * Fills a list with one checkable row per entry of the shared Init.sort array and reports the
 * current selection to Profile.setWant after every tap. Each row's tag stores "id,name", so the
 * selection can be rebuilt from the views alone.
 */
package com.quateza.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.utils.Init;

public class SortMultiChoice extends QuatezaActivity{
	@QuatezaViewInject(id = R.id.textView1)
	TextView title;
	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;
	@QuatezaViewInject(click = "back", id = R.id.back)
	Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.chooser);		
		title.setText("选择职位类型");
		loadData();
	}

	public void loadData() {
		for (int i = 0; i < Init.sort.length(); i++) {
			LayoutInflater inflater = getLayoutInflater();
			final View view = inflater.inflate(R.layout.sortlistitem3, null);
			TextView title = (TextView) view.findViewById(R.id.textView1);
		final	CheckBox chk = (CheckBox) view.findViewById(R.id.checkBox1);
		
			try {
				// If reading id or name throws, the exception is ignored and the row is still
				// added, without a tag or label.
				view.setTag(Init.sort.getJSONObject(i).get("id").toString()+","+Init.sort.getJSONObject(i).get("name").toString());
				title.setText(Init.sort.getJSONObject(i).get("name").toString());
			} catch (Exception e) {

			}

			mother.addView(view);
			// The checkbox itself ignores touches, so a tap anywhere on the row toggles it through
			// the listener below.
			chk.setClickable(false);
			view.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(chk.isChecked()==true){
						chk.setChecked(false);
					}else{
						chk.setChecked(true);
					}
					
					//记录选择的数据
					String str="";
					String id="";
					// Every row is rescanned on each tap, so the result reflects all checked rows
					// and not just the one clicked; view and chk here shadow the outer variables.
					// With rows tagged "3,A" and "7,B" both checked, str becomes "A,B," and id
					// becomes "3,7," before trimming.
					for(int j=0;j<mother.getChildCount();j++){
						View view = mother.getChildAt(j);
						CheckBox chk = (CheckBox) view.findViewById(R.id.checkBox1);
						if(chk.isChecked()==true){
							
							str=str+view.getTag().toString().split(",")[1]+",";
							id=id+view.getTag().toString().split(",")[0]+",";
						}
						
					}
					
					//去掉末尾的逗号（无选中项时为空）
					if(str.length()>0){
						str=str.substring(0, str.length()-1);
					}
					if(id.length()>0){
						id=id.substring(0, id.length()-1);
					}
					// Profile receives the names and the ids in matching row order, once per tap.
					Profile.setWant(str,id);
				
				
				}});

		}
	}

	public void back(View v) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		v.startAnimation(Anim_Alpha);
		finish();
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
