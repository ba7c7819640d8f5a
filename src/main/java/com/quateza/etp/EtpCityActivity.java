/*
 * Two-level area picker backed by the Area rows in the local job.db database. On create it fills
 * the left column with top-level areas (parentid 0). Tapping an area whose name ends in 市 finishes
 * at once; tapping any other area fills the right column with its children. When Init.from is
 * "publish", the chosen area is handed to JobPublicActivity.setCity as "name,id" before the
 * activity closes.
 */
package com.quateza.etp;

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
import com.quateza.job.JobPublicActivity;
import com.quateza.jobEtp.R;
import com.quateza.model.Area;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaDB;
import com.quateza.utils.Init;

import java.util.List;

public class EtpCityActivity extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;

	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@QuatezaViewInject(id = R.id.button1, click = "shift")
	Button shift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.change_city);
		// loadData must run after setContentView, since it looks up views by id.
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
		// Back always leaves with the slide-right transition; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void loadData() {
		ScrollView sc = (ScrollView) findViewById(R.id.scrollView1);
		WindowManager wm = this.getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		// Stretches the scroll area to at least the full display height so short lists still fill
		// the screen.
		sc.setMinimumHeight(height);

		LinearLayout mother1 = (LinearLayout) findViewById(R.id.mother1);
		final LinearLayout mother2 = (LinearLayout) findViewById(R.id.mother2);
		// Both columns are cleared first so a repeat call does not append duplicate rows.
		mother1.removeAllViews();
		mother2.removeAllViews();
		// One database handle is shared by every row's click listener below, which is why it is
		// final.
		final QuatezaDB db = QuatezaDB.create(this, "job.db");
		final List<Area> areas = db.findAllByWhere(Area.class, "parentid=0");
		for (int i = 0; i < areas.size(); i++) {
			try {
				final View view = getLayoutInflater().inflate(R.layout.sortlistitem,
						null);
				final TextView name = (TextView) view
						.findViewById(R.id.textView1);
				name.setText(areas.get(i).getName());
				name.setTag(areas.get(i).getName());
				// The row's tag keeps the area id, used both for the child query and for the
				// returned value.
				view.setTag(areas.get(i).getId());
				mother1.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Animation Anim_Alpha = AnimationUtils.loadAnimation(
								EtpCityActivity.this, R.anim.alpha_action);
						v.startAnimation(Anim_Alpha);
						// A name ending in 市 is taken as the final choice and no child list is
						// shown; e.g. name "A市" with id 12 yields "A市,12".
						if (name.getText().toString().endsWith("市")) {
							if (Init.from.equals("publish")) {
								JobPublicActivity.setCity(name.getTag()
										.toString() + "," + view.getTag().toString());
							}
							finish();
							return;
						}
						List<Area> areas2 = db.findAllByWhere(Area.class,
								"parentid=" + view.getTag());
						// Each tap replaces the right column with the children of the tapped area
						// instead of adding to it.
						mother2.removeAllViews();
						for (int j = 0; j < areas2.size(); j++) {
							final View view2 = getLayoutInflater().inflate(
									R.layout.sortlistitem2, null);
							final TextView name2 = (TextView) view2
									.findViewById(R.id.textView1);
							name2.setText(areas2.get(j).getName());
							name2.setTag(areas2.get(j).getName());
							view2.setTag(areas2.get(j).getId());
							mother2.addView(view2);
							view2.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									Animation Anim_Alpha = AnimationUtils
											.loadAnimation(
													EtpCityActivity.this,
													R.anim.alpha_action);
									v.startAnimation(Anim_Alpha);
									if (Init.from.equals("publish")) {
										JobPublicActivity.setCity(name2
												.getTag().toString()
												+ ","
												+ view2.getTag().toString());
									}
									
									finish();
								}
							});
						}
					}
				});

			} catch (Exception e) {
				// A failure building one row is printed and skipped, and the loop goes on with the
				// next area.
				e.printStackTrace();
			}

		}

	}

}
