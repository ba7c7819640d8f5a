/*
 * Shows the jobs the signed-in user has signed up for as tappable rows, each leading to that job's
 * detail screen. onCreate shows a loading placeholder and calls loadData, which posts the user id
 * to the sign-ups service. A successful response is parsed as a JSON array, and each element
 * becomes an inflated row that replaces the placeholder. A failed request sets the placeholder's
 * tag to "fail" and shows a failure image, after which tapping it retries. The flow is the same as
 * the favourites screen apart from the service path and layout.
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

public class MySign extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;
	/**
	 * Assigned in onCreate and nulled in onDestroy; it is non-null only while an instance is
	 * alive.
	 */
	public static MySign ctx;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.mysign);
		ctx = this;
		// Empties the container so the placeholder is the only child while the request is pending.
		mother.removeAllViews();
		final ImageView img = new ImageView(ctx);
		img.setTag("loading");
		img.setImageResource(R.drawable.loading_big);
		mother.addView(img);
		// tapping the placeholder after a failed load retries it
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying is allowed only from the "fail" state; a tap during "loading" is
				// ignored, which prevents duplicate requests.
				if (img.getTag().toString().equals("fail")) {
					img.setTag("loading");
					img.setImageResource(R.drawable.loading_big);
					loadData(img);
				}
			}
		});
		// Starts the first request; any later request comes from the retry tap.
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
		MySign.this.finish();
		MySign.this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MySign.this.finish();
			MySign.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Returns true for the back key without reaching super, because the screen has already
		// finished with its own transition; any other key uses the default behaviour.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void loadData(final ImageView img) {
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("userid", AppUtils.getUserid());
		fh.post(Init.ip + "jobService/getMySign.do", params,
				new QuatezaAjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Puts the placeholder into the state that the retry tap checks for.
						img.setTag("fail");
						img.setImageResource(R.drawable.loading_big_fail);
					}

					@Override
					public void onSuccess(String t) {
						try {
							// Drops the placeholder. An empty array leaves a blank list, and an
							// exception midway keeps the rows added before it.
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
								// The row's image view; it shadows the outer placeholder that has
								// the same name.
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
								// Stores the company id on the title and the job id on the row, so
								// the click listener can recover both.
								title.setTag(array.getJSONObject(i).get("etpid")
										.toString());

								view.setTag(array.getJSONObject(i).get("jobid")
										.toString());
								// The marker view is hidden only when isfull is exactly "0".
								if (array.getJSONObject(i).get("isfull").toString()
										.equals("0")) {
									view.findViewById(R.id.textView1).setVisibility(
											View.GONE);
								}
								QuatezaBitmap pb = QuatezaBitmap
										.create(MySign.this);
								pb.configLoadingImage(R.drawable.loading);
								pb.configLoadfailImage(R.drawable.loading);
								pb.display(img, array.getJSONObject(i)
										.get("img").toString());
								mother.addView(view);
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Animation Anim_Alpha = AnimationUtils
												.loadAnimation(MySign.this,
														R.anim.alpha_action);
										v.startAnimation(Anim_Alpha);
										// The ids reach the detail screen through the shared Init
										// fields, which are written just before it is started.
										Init.jobid = view.getTag().toString();
										Init.etpid = title.getTag().toString();
										Intent intent = new Intent(MySign.this,
												JobActivity.class);
										startActivity(intent);
										MySign.this.overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
									}
								});
							}
						} catch (Exception e) {
							// Catches bad JSON or a missing key and shows a long error toast; no
							// retry is offered from this path.
							e.printStackTrace();
							Toast.makeText(MySign.this, "数据异常，请联系客服",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

}
