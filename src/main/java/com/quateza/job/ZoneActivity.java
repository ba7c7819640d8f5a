/*
 * Lists the areas of the configured city as tappable rows under a 不限 (no limit) row. The city
 * comes from the Config row with id 1 in the local job.db database. The areas are the Area rows
 * whose parentid equals that city id. Every row, and the back button or key, just closes the
 * screen. Unlike the job type and sort pickers, it neither reads nor clears Init.from.
 */
package com.quateza.job;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.jobEtp.R;
import com.quateza.model.Area;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaDB;
import com.quateza.utils.Init;

import java.util.List;

public class ZoneActivity extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;
	@QuatezaViewInject(id = R.id.textView1)
	TextView title;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(Init.theme);
		setContentView(R.layout.chooser);
		title.setText("选择区域");
		loadData();
	}

	public void loadData() {
		View v = this.getLayoutInflater()
				.inflate(R.layout.sortlistitem, null);
		TextView t = (TextView) v.findViewById(R.id.textView1);
		t.setText("不限");
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation Anim_Alpha = AnimationUtils.loadAnimation(
						ZoneActivity.this, R.anim.alpha_action);
				v.startAnimation(Anim_Alpha);
				finish();
			}
		});
		// Added unconditionally, so the list holds at least this row even when the city has no
		// areas.
		mother.addView(v);

		QuatezaDB db = QuatezaDB.create(this, "job.db");
		// The configuration is looked up by the fixed id 1; its cityid selects the areas below.
		Config config = db.findById(1, Config.class);
		int cityid=config.getCityid();
		// The where clause is built by concatenation, e.g. cityid 12 gives "parentid=12". Since
		// cityid is an int, only digits reach the query.
		List<Area> list = db.findAllByWhere(Area.class, "parentid="+cityid);
		for (int i = 0; i < list.size(); i++) {
			final View view = this.getLayoutInflater().inflate(
					R.layout.sortlistitem, null);
			TextView title = (TextView) view.findViewById(R.id.textView1);
			try {
				// Tagged "id,name" as in the other pickers, e.g. id 7 and name "Old Town" give
				// "7,Old Town".
				view.setTag(list.get(i).getId() + "," + list.get(i).getName());
				title.setText(list.get(i).getName());
			} catch (Exception e) {
			}
			mother.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(
							ZoneActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					String s = view.getTag().toString();
					finish();
				}
			});
		}
	}

	public void back(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for the back key so it is consumed after finish(); other keys use the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
