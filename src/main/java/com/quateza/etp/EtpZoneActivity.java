/*
 * Lists the districts under the current city (Init.cityid) from the Area table in the local job.db
 * database and lets the user pick one. Each row's label carries "name,id"; tapping a row passes
 * that to JobPublicActivity.setZone when Init.from is "publish", then closes. The shift button
 * instead closes this list and opens CityActivity to change the city.
 */
package com.quateza.etp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.job.JobPublicActivity;
import com.quateza.jobEtp.R;
import com.quateza.model.Area;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaDB;
import com.quateza.utils.CityActivity;
import com.quateza.utils.Init;

import java.util.List;

public class EtpZoneActivity extends QuatezaActivity {

	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;

	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;
	@QuatezaViewInject(id = R.id.button1, click = "shift")
	Button shift;
	/**
	 * 地图
	 */
	MapView mMapView = null;
	private BMapManager mBMapMan = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		
		setContentView(R.layout.area_choose2);

		// The rows depend on Init.cityid being set before this activity starts.
		loadData();
	}

	public void back(View view) {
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
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void shift(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// finish is called before starting CityActivity, so this list is not left on the back
		// stack.
		finish();
		Intent intent = new Intent(this, CityActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void loadData() {
		// Cleared first so rows are not duplicated if the list is rebuilt.
		mother.removeAllViews();
		QuatezaDB db = QuatezaDB.create(this, "job.db");
		List<Area> list = db.findAllByWhere(Area.class, "parentid="
				+ Init.cityid);
		for (int i = 0; i < list.size(); i++) {
			View vv = getLayoutInflater().inflate(R.layout.area_choose_item,
					null);
			vv.setTag(list.get(i).getId());
			final TextView zone = (TextView) vv.findViewById(R.id.textView1);
			zone.setText(list.get(i).getName());
			// The tag joins name and id with a comma, e.g. "B,105", the format passed on below.
			zone.setTag(list.get(i).getName() + "," + list.get(i).getId());
			mother.addView(vv);
			vv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(
							EtpZoneActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					// From other entry points the tap just closes the list without handing back a
					// value.
					if(Init.from.equals("publish")){
						JobPublicActivity.setZone(zone.getTag().toString());	
					}
					finish();
				}

			});
		}
	}

}
