/*
 * Shows the signed-in user's favourite jobs as a list of rows and opens a job's detail screen when
 * a row is tapped. onCreate puts a loading placeholder into the container and calls loadData,
 * which posts the user id to the favourites service. On success the JSON array replaces the
 * placeholder with one inflated row per entry. On failure the placeholder switches to a failure
 * image and becomes tappable to retry. The placeholder's tag ("loading" or "fail") is the only
 * state that decides whether a tap retries.
 */
package com.quateza.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.job.JobActivity;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaBitmap;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;

import org.json.JSONArray;

public class MyFav extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;
	/**
	 * Set in onCreate and cleared in onDestroy, so it refers to a live instance only between those
	 * two calls.
	 */
	public static MyFav ctx;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.myfav);
		ctx = this;
		// Clears the container first so that only the placeholder shows until the response
		// arrives.
		mother.removeAllViews();
		final ImageView img = new ImageView(ctx);
		img.setTag("loading");
		img.setImageResource(R.drawable.loading_big);
		mother.addView(img);
		// tapping the placeholder after a failed load retries it
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the tag is still "loading" does nothing, so taps cannot start a
				// second request while one is in flight.
				if (img.getTag().toString().equals("fail")) {
					img.setTag("loading");
					img.setImageResource(R.drawable.loading_big);
					loadData(img);
				}
			}
		});
		// First fetch; later fetches come only from the retry tap above.
		loadData(img);

	}

	@Override
	protected void onDestroy() {
		ctx = null;
		super.onDestroy();
	}

	public void back(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		MyFav.this.finish();
		MyFav.this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyFav.this.finish();
			MyFav.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// For the back key the short-circuit returns true without calling super, so the screen
		// closes only through finish with the custom transition; other keys go to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void loadData(final ImageView img) {
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("userid", AppUtils.getUserid());
		fh.post(Init.ip + "jobService/getMyFav.do", params,
				new QuatezaAjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Marks the placeholder as failed, which enables the retry tap in
						// onCreate.
						img.setTag("fail");
						img.setImageResource(R.drawable.loading_big_fail);
					}

					@Override
					public void onSuccess(String t) {
						try {
							// Removes the placeholder. For an empty array the container stays
							// empty; if parsing throws partway, rows already added stay on screen.
							mother.removeAllViews();
							JSONArray array = new JSONArray(t);
							for (int i = 0; i < array.length(); i++) {
								final View view = getLayoutInflater().inflate(
										R.layout.job_listitem, null);
								TextView title = (TextView) view
										.findViewById(R.id.title);
								TextView location = (TextView) view
										.findViewById(R.id.location);
								TextView date = (TextView) view
										.findViewById(R.id.TextView01);
								TextView salary = (TextView) view
										.findViewById(R.id.TextView02);
								TextView company = (TextView) view
										.findViewById(R.id.TextView03);
								// This row's own image view, which shadows the placeholder
								// parameter of the same name.
								ImageView img = (ImageView) view
										.findViewById(R.id.imageView1);
								title.setText(array.getJSONObject(i).get(
										"title").toString());
								date.setText(array.getJSONObject(i)
										.get("riqi").toString());
								salary.setText(array.getJSONObject(i).get(
										"salary").toString());
								location.setText(array.getJSONObject(i).get(
										"location").toString());
								company.setText(array.getJSONObject(i).get(
										"etp").toString());
								// The company id rides on the title's tag and the job id on the
								// row's tag; the click handler reads them back from there.
								title.setTag(array.getJSONObject(i).get("etpid")
										.toString());

								view.setTag(array.getJSONObject(i).get("jobid")
										.toString());
								// Only the literal string "0" hides the marker view; any other
								// value, including "null", leaves it visible.
								if (array.getJSONObject(i).get("isfull").toString()
										.equals("0")) {
									view.findViewById(R.id.textView1).setVisibility(
											View.GONE);
								}
								QuatezaBitmap pb = QuatezaBitmap
										.create(MyFav.this);
								pb.configLoadingImage(R.drawable.loading);
								pb.configLoadfailImage(R.drawable.loading);
								pb.display(img, array.getJSONObject(i)
										.get("img").toString());
								mother.addView(view);
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Animation Anim_Alpha = AnimationUtils
												.loadAnimation(MyFav.this,
														R.anim.alpha_action);
										v.startAnimation(Anim_Alpha);
										// Hands the tapped row's ids to the next screen through
										// the shared Init fields rather than through Intent
										// extras.
										Init.jobid = view.getTag().toString();
										Init.etpid = title.getTag().toString();
										Intent intent = new Intent(MyFav.this,
												JobActivity.class);
										startActivity(intent);
										MyFav.this.overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									}
								});
							}
						} catch (Exception e) {
							// Any missing key or malformed JSON ends the loop here and shows a
							// long error toast.
							e.printStackTrace();
							Toast.makeText(MyFav.this, "数据异常，请联系客服",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

}
