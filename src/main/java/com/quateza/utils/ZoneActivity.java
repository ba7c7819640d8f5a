/*
 * Lists the districts of the saved city so the user can choose one, or opens CityActivity to
 * change the city. loadData reads Config row 1; with no city name saved it only shows a toast,
 * otherwise it adds a whole-city entry followed by one entry per Area row whose parentid is the
 * saved city id. Each entry plays a fade and closes the screen.
 */
package com.quateza.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.jobEtp.R;
import com.quateza.model.Area;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaDB;

import java.util.List;

public class ZoneActivity extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;
	@QuatezaViewInject(click = "shift", id = R.id.button1)
	Button shift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(Init.theme);
		setContentView(R.layout.area_choose);
		loadData();
	}

	/**
	 * Click handler bound by name; this screen finishes before CityActivity starts, so going back
	 * from the city picker does not return here.
	 */
	public void shift(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		finish();
		Intent intent = new Intent(this, CityActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void loadData() {
		// Cleared first so a repeated call does not duplicate the list.
		mother.removeAllViews();
		final QuatezaDB db = QuatezaDB.create(MainEtpActivity.ctx, "job.db");
		Config cfg = db.findById(1, Config.class);
		// 如果没有定位成功
		if (cfg.getCityname() == null || "".equals(cfg.getCityname()) || "null".equals(cfg.getCityname())) {
			Toast.makeText(this, "没有定位您当前的城市，请重启尝试", 2000).show();

		} else {
			// The id is turned into text for the query, e.g. city id 5 gives parentid=5.
			String cityid = db.findAllByWhere(Config.class, "id=1").get(0).getCityid() + "";
			List<Area> list = db.findAllByWhere(Area.class, "parentid=" + cityid);
			// The whole-city entry is added first, so it always sits above the districts.
			final View total = getLayoutInflater().inflate(R.layout.area_choose_item, null);
			final TextView name3 = (TextView) total.findViewById(R.id.textView1);
			name3.setText("全市");
			total.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(ZoneActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					String str = db.findAllByWhere(Config.class, "id=1").get(0).getCityname();
					finish();
				}
			});
			total.setTag("全市");
			mother.addView(total);

			for (int i = 0; i < list.size(); i++) {
				final View vv = getLayoutInflater().inflate(R.layout.area_choose_item, null);
				// Each district row carries its area id as the view tag and its name as the text
				// view's tag.
				vv.setTag(list.get(i).getId());
				final TextView name1 = (TextView) vv.findViewById(R.id.textView1);
				name1.setText(list.get(i).getName());
				name1.setTag(list.get(i).getName());
				mother.addView(vv);
				vv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Animation Anim_Alpha = AnimationUtils.loadAnimation(ZoneActivity.this, R.anim.alpha_action);
						v.startAnimation(Anim_Alpha);
						String str = db.findAllByWhere(Config.class, "id=1").get(0).getCityname();
						finish();
					}
				});
			}
		}
	}

}
