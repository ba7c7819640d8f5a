/*
 * Builds a tappable list of job types from the shared JSON array Init.jobType, one inflated row
 * per entry, inside the mother container. The shared flag Init.from picks the mode. When it equals
 * "etp", the 不限 (no limit) row is left out, and a tap writes the chosen name and id into the type
 * field of JobPublicActivity.ctx and JobEditActivity.ctx. Otherwise a tap only closes the screen.
 * onDestroy clears Init.from, so a caller must set it again before each opening.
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
import com.quateza.permobile.QuatezaActivity;
import com.quateza.utils.Init;

public class JobTypeActivity extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;
	@QuatezaViewInject(id = R.id.textView1)
	TextView title;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the views inflated there pick it up.
		this.setTheme(Init.theme);
		setContentView(R.layout.chooser);
		title.setText("选择招聘类型");
		loadData();
	}

	@Override
	protected void onDestroy() {
		Init.from = "";
		super.onDestroy();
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
						JobTypeActivity.this, R.anim.alpha_action);
				v.startAnimation(Anim_Alpha);
				finish();
			}
		});
		// In etp mode the no-limit row is not shown, so only a real type can be chosen.
		if (!Init.from.equals("etp"))
			mother.addView(v);
		for (int i = 0; i < Init.jobType.length(); i++) {
			final View view = this.getLayoutInflater().inflate(
					R.layout.sortlistitem, null);
			TextView title = (TextView) view.findViewById(R.id.textView1);
			// If an entry lacks id or name, the exception is swallowed and the row is still added
			// below, without a tag or text from the data.
			try {
				// Tag format "id,name", e.g. id 3 and name "IT" give "3,IT"; the click reads index
				// 0 as id and the rest as name, so a comma inside a name stays in it.
				view.setTag(Init.jobType.getJSONObject(i).get("id").toString()
						+ "," + Init.jobType.getJSONObject(i).get("name").toString());
				title.setText(Init.jobType.getJSONObject(i).get("name")
						.toString());
			} catch (Exception e) {
			}
			mother.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation Anim_Alpha = AnimationUtils.loadAnimation(
							JobTypeActivity.this, R.anim.alpha_action);
					v.startAnimation(Anim_Alpha);
					String s = view.getTag().toString();
					if (Init.from.equals("etp")) {
						// Each target screen is updated in its own try block. An exception from
						// one, such as one whose ctx is not set, does not keep the other from
						// being updated or the screen from closing.
						try {
							JobPublicActivity.ctx.type
									.setText(s.split(",", 2)[1]);
							JobPublicActivity.ctx.type.setTag(s.split(",")[0]);
						} catch (Exception e) {
						}
						try {
							JobEditActivity.ctx.type
									.setText(s.split(",", 2)[1]);
							JobEditActivity.ctx.type.setTag(s.split(",")[0]);
						} catch (Exception e) {
						}
						finish();
					} else {
						finish();
					}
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
		// Returning true for the back key consumes it after finish(); every other key goes to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
