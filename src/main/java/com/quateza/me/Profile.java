/*
 * Lets the signed-in user view and edit a résumé: name, age, sex, school, wanted job categories,
 * profile text, experience and contact fields. onCreate records the instance in ctx and calls
 * loadData, which fetches the saved profile under a progress dialog and fills the form. If the
 * fetch fails, the screen closes. want_btn opens a category picker, and setWant writes the chosen
 * text and ids back into the category field through ctx. save validates the name, posts every
 * field and reports the server's answer in a toast. The category field carries display names in
 * its text and category ids in its tag.
 */
package com.quateza.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.ui.QuatezaProgressDialog;
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;

import org.json.JSONArray;

public class Profile extends QuatezaActivity {
	@QuatezaViewInject(id = R.id.mother)
	LinearLayout mother;
	@QuatezaViewInject(id = R.id.EditText03)
	EditText school;
	@QuatezaViewInject(id = R.id.RadioButton01, click = "nan")
	RadioButton nan;
	@QuatezaViewInject(id = R.id.radioButton1, click = "nv")
	RadioButton nv;
	@QuatezaViewInject(id = R.id.editTextss)
	EditText profile;
	@QuatezaViewInject(id = R.id.editTexte)
	EditText exp;
	@QuatezaViewInject(id = R.id.editText1)
	EditText want;
	@QuatezaViewInject(id = R.id.button1, click = "want_btn")
	Button want_btn;
	@QuatezaViewInject(id = R.id.EditText05)
	EditText name;
	@QuatezaViewInject(id = R.id.EditText04)
	EditText age;
	@QuatezaViewInject(id = R.id.editTexto)
	EditText qq;
	@QuatezaViewInject(id = R.id.editTextu)
	EditText email;
	@QuatezaViewInject(id = R.id.editTexta)
	EditText phone;
	/**
	 * setWant reaches the screen through this, so it always points at the most recently created
	 * Profile; it is dropped when that Profile is destroyed
	 */
	public static Profile ctx;
	@QuatezaViewInject(id = R.id.save, click = "save")
	Button save;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Init.theme);
		setContentView(R.layout.profile);
		ctx = this;
		// Keeps the soft keyboard hidden when the form opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		loadData();
	}

	@Override
	protected void onDestroy() {
		ctx = null;
		super.onDestroy();
	}

	/**
	 * Opens the category picker; the chosen values come back through setWant rather than through
	 * an activity result.
	 */
	public void want_btn(View view) {
		Intent intent = new Intent(this, SortMultiChoice.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Unchecks the other radio button so exactly one sex stays selected.
	 */
	public void nan(View view) {
		nan.setChecked(true);
		nv.setChecked(false);
	}

	public void nv(View view) {
		nv.setChecked(true);
		nan.setChecked(false);
	}

	public void save(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// The name must be non-empty and at most 4 characters; for example, a 5-character name
		// stops here and nothing is sent.
		if (name.getText().toString().equals("")) {
			Toast.makeText(Profile.this, "请输入您的姓名", Toast.LENGTH_LONG).show();
		} else if (name.getText().toString().length() > 4) {
			Toast.makeText(Profile.this, "姓名太长了吧", 2000).show();
		} else {
			final QuatezaProgressDialog dialog = QuatezaProgressDialog
					.createDialog(Profile.this);
			dialog.setMessage("正在加载");
			dialog.show();
			QuatezaHttp fh = new QuatezaHttp();
			QuatezaParams params = new QuatezaParams();
			params.put("userid", AppUtils.getUserid());
			params.put("name", name.getText().toString());
			params.put("age", age.getText().toString());
			// Sex is sent as "1" when the first button is checked and "2" otherwise, matching the
			// codes that loadData reads.
			if (nan.isChecked()) {
				params.put("sex", "1");
			} else {
				params.put("sex", "2");
			}
			params.put("school", school.getText().toString());
			// Sends the comma-separated category ids kept in the tag. A tag that was never set is
			// sent as the string "null" by the concatenation.
			params.put("want", want.getTag() + "");

			params.put("profile", profile.getText().toString());
			params.put("exp", exp.getText().toString());
			params.put("email", email.getText().toString());
			params.put("qq", qq.getText().toString());
			params.put("phone", phone.getText().toString());

			fh.post(Init.ip + "userService/addProfile.do", params,
					new QuatezaAjaxCallBack<String>() {
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							dialog.dismiss();
							Toast.makeText(Profile.this, "保存失败，请重试",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onSuccess(String t) {
							dialog.dismiss();
							// Only an exact "success" body counts as saved; any other body shows
							// the failure toast.
							if (t.equals("success")) {
								Toast.makeText(Profile.this, "您的简历已经保存",
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(Profile.this, "简历保存失败",
										Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	}

	public void back(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		Profile.this.finish();
		Profile.this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Profile.this.finish();
			Profile.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void loadData() {
		final QuatezaProgressDialog dialog = QuatezaProgressDialog.createDialog(Profile.this);
		dialog.setMessage("正在加载");
		dialog.show();
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("userid", AppUtils.getUserid());
		fh.post(Init.ip + "userService/getProfile.do", params,
				new QuatezaAjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						dialog.dismiss();
						Toast.makeText(Profile.this, "获取失败，请重试",
								Toast.LENGTH_LONG).show();
						// A failed fetch closes the screen instead of showing an empty form that
						// could overwrite the saved résumé.
						Profile.this.finish();
					}

					@Override
					public void onSuccess(String t) {
						dialog.dismiss();
						try {
							System.out.println("json:" + t);
							JSONArray array = new JSONArray(t);
							// Only the first element of the array is used. The regex blanks a
							// field whose value prints as exactly "null", so a JSON null shows as
							// an empty box.
							name.setText(array.getJSONObject(0).get("name")
									.toString().replaceAll("^null$", ""));
							age.setText(array.getJSONObject(0).get("age")
									.toString().replaceAll("^null$", ""));
							if (array.getJSONObject(0).get("sex").toString()
									.equals("1")) {
								nan.setChecked(true);
								nv.setChecked(false);
							} else if (array.getJSONObject(0).get("sex")
									.toString().equals("2")) {
								nv.setChecked(true);
								nan.setChecked(false);
							} else {
								nan.setChecked(true);
								nv.setChecked(false);
							}
							// map the saved category ids to their names
							String str = "";
							String id = "";
							// Looks up each saved id in Init.sort. For example, with "3,7" and
							// sort entries 3 = A and 7 = B, str becomes "A,B," and id becomes
							// "3,7,". Ids that are not in sort are dropped.
							String c = array.getJSONObject(0).get("want")
									.toString().replaceAll("^null$", "");
							String[] com = c.split(",");
							for (int i = 0; i < com.length; i++) {
								for (int j = 0; j < Init.sort.length(); j++) {
									if (Init.sort.getJSONObject(j).get("id")
											.toString().equals(com[i])) {
										str += Init.sort.getJSONObject(j).get(
												"name")
												+ ",";
										id += Init.sort.getJSONObject(j).get(
												"id")
												+ ",";
									}
								}
							}
							// Trims the trailing comma from the names only, so the text reads
							// "A,B" while the tag keeps "3,7,". When nothing matches, the field
							// keeps its layout defaults.
							if(str.length()!=0){
							want.setText(str.substring(0, str.length() - 1));
							want.setTag(id);}

							school.setText(array.getJSONObject(0).get("school")
									.toString().replaceAll("^null$", ""));
							profile.setText(array.getJSONObject(0).get(
									"profile").toString().replaceAll("^null$", ""));
							exp.setText(array.getJSONObject(0).get("exp")
									.toString().replaceAll("^null$", ""));
							qq.setText(array.getJSONObject(0).get("qq")
									.toString().replaceAll("^null$", ""));
							email.setText(array.getJSONObject(0).get("email")
									.toString().replaceAll("^null$", ""));
							phone.setText(array.getJSONObject(0).get("phone")
									.toString().replaceAll("^null$", ""));

						} catch (Exception e) {
							e.printStackTrace();
							// Bad or missing JSON keys close the screen before the error toast is
							// shown.
							Profile.this.finish();
							Toast.makeText(Profile.this, "数据异常，请联系客服",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Writes the picked category names and ids into the form. It needs a live Profile, because ctx
	 * is null before the first onCreate and after onDestroy.
	 */
	public static void setWant(String str, String tag) {
		EditText want = (EditText) ctx.findViewById(R.id.editText1);
		want.setText(str);
		want.setTag(tag);

	}

}
