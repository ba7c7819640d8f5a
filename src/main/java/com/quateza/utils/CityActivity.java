/*
 * Lets the user pick a city from the Area table in job.db in two levels: top-level areas (parentid
 * 0) fill mother1, and tapping one whose name ends in 市 saves it directly, while any other lists
 * its child areas in mother2 for a second tap. Saving writes the area id and name into row 1 of
 * Config, passes the name to MainEtpActivity.setCity and closes the screen.
 */
package com.quateza.utils;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.jobEtp.R;
import com.quateza.model.Area;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaDB;

import java.util.List;

public class CityActivity extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;
	@QuatezaViewInject(click = "shift", id = R.id.button1)
	Button shift;
	@QuatezaViewInject(click="back",id=R.id.back)
	Button back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared theme is applied before setContentView so the inflated layout uses it.
		this.setTheme(Init.theme);
		setContentView(R.layout.change_city);
		loadData();
	}
	
	/**
	 * Click handler bound by name through the injection annotation; fades the pressed button and
	 * closes with a right-slide transition.
	 */
	public void back(View view){
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		// The back key is consumed here (true) after finishing with the right-slide transition;
		// any other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void loadData() {
		//修改滚动区域高度，使之可滚动
		ScrollView sc=(ScrollView)findViewById(R.id.scrollView1);
		WindowManager wm = getWindowManager();   
        int height = wm.getDefaultDisplay().getHeight();    
        // The scroll area's minimum height is set to the full display height.
        sc.setMinimumHeight(height);   
        
		final LinearLayout mother1 = (LinearLayout) findViewById(R.id.mother1);
		final LinearLayout mother2 = (LinearLayout) findViewById(R.id.mother2);
		// Both columns are cleared first so calling loadData again does not duplicate entries.
		mother1.removeAllViews();
		mother2.removeAllViews();
		final QuatezaDB db = QuatezaDB.create(this, "job.db");
		final List<Area> areas = db.findAllByWhere(Area.class, "parentid=0");
		for (int i = 0; i < areas.size(); i++) {
			try {
				final View view = getLayoutInflater().inflate(R.layout.sortlistitem, null);
				final TextView name = (TextView) view.findViewById(R.id.textView1);
				name.setText(areas.get(i).getName());
				name.setTag(areas.get(i).getName());
				// The row's tag holds the area id and the name view's tag holds its name; the
				// click handlers read both back, parsing the id with Integer.parseInt.
				view.setTag(areas.get(i).getId());
				mother1.addView(view);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Animation Anim_Alpha = AnimationUtils.loadAnimation(CityActivity.this, R.anim.alpha_action);
						v.startAnimation(Anim_Alpha);
						// A name ending in 市 is treated as a selectable city; otherwise the area
						// is treated as a parent region.
						if (name.getText().toString().endsWith("市")) {
							// 更改数据库
							Config c = db.findById(1, Config.class);
							// Config row 1 is read, changed and written back by id=1, so only that
							// one row holds the chosen city.
							c.setCityid(Integer.parseInt(view.getTag().toString()));
							c.setCityname(name.getTag().toString());
							db.update(c, "id=1");
							MainEtpActivity.setCity(name.getTag().toString());
							finish();
						} else {
							// Children are found by the tapped id, e.g. an area with id 12 gives
							// the query parentid=12; mother2 is cleared so only the latest
							// region's children show.
							final List<Area> areas2 = db.findAllByWhere(Area.class, "parentid=" + view.getTag());
							mother2.removeAllViews();
							for (int j = 0; j < areas2.size(); j++) {
								final View view2 = getLayoutInflater().inflate(R.layout.sortlistitem2, null);
								final TextView name2 = (TextView) view2.findViewById(R.id.textView1);
								name2.setText(areas2.get(j).getName());
								name2.setTag(areas2.get(j).getName());
								view2.setTag(areas2.get(j).getId());
								mother2.addView(view2);
								view2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Animation Anim_Alpha = AnimationUtils.loadAnimation(CityActivity.this, R.anim.alpha_action);
										v.startAnimation(Anim_Alpha);
										// 更改数据库
										Config c = db.findById(1, Config.class);
										c.setCityid(Integer.parseInt(view2.getTag().toString()));
										c.setCityname(name2.getTag().toString());
										db.update(c, "id=1");
										MainEtpActivity.setCity(name2.getTag().toString());
										finish();
									}
								});
							}
						}
					}

				});
			} catch (Exception e) {
				// A row that fails to build is reported and skipped; the rest are still added.
				e.printStackTrace();
			}
		}

	}

}
