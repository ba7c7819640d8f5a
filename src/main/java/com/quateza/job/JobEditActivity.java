/*
 * Provides the screen for editing one existing job posting, identified by Init.jobid. On creation
 * it fetches that job from the server and fills the form. The user can then change the dates, up
 * to three start/end time pairs, the salary unit, the pay style, the category and the type, and
 * post the edit back. Picker dialogs write their choice straight into button text, and save reads
 * those texts back, removing placeholder labels, so the button labels hold the form state. One
 * listener serves three action sheets, and the static Init.action string, set just before each
 * sheet is shown, tells onOtherButtonClick which sheet answered; that path also marks the job full
 * or reopens it.
 */
package com.quateza.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.jobEtp.R;
import com.quateza.permobile.QuatezaActivity;
import com.quateza.permobile.QuatezaHttp;
import com.quateza.ui.ActionSheet;
import com.quateza.ui.HuzAlertDialog;
import com.quateza.ui.QuatezaProgressDialog;
import com.quateza.utils.AppUtils;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class JobEditActivity extends QuatezaActivity implements
		ActionSheet.ActionSheetListener {
	/**
	 * Static handle to the live instance, set in onCreate before any click handler can run; the
	 * dialogs use it as their context and the action sheets use it as their listener.
	 */
	public static JobEditActivity ctx;
	@QuatezaViewInject(id = R.id.textView1)
	TextView titles;
	@QuatezaViewInject(id = R.id.editText1)
	EditText title;
	@QuatezaViewInject(id = R.id.editText3)
	EditText mount;
	@QuatezaViewInject(id = R.id.button2, click = "start")
	Button start;
	@QuatezaViewInject(id = R.id.EditText01)
	EditText details;
	@QuatezaViewInject(id = R.id.editText4, click = "time1")
	Button time1;
	@QuatezaViewInject(id = R.id.EditText03, click = "time2")
	Button time2;
	@QuatezaViewInject(id = R.id.EditText04, click = "time3")
	Button time3;
	@QuatezaViewInject(id = R.id.EditText05, click = "time4")
	Button time4;
	@QuatezaViewInject(id = R.id.EditText06, click = "time5")
	Button time5;
	@QuatezaViewInject(id = R.id.EditText07, click = "time6")
	Button time6;
	@QuatezaViewInject(id = R.id.Button03, click = "end")
	Button end;
	@QuatezaViewInject(id = R.id.button1, click = "danwei")
	Button danwei;
	@QuatezaViewInject(id = R.id.EditText02)
	EditText salary;
	@QuatezaViewInject(id = R.id.addr)
	EditText addr;
	@QuatezaViewInject(id = R.id.Button02, click = "del")
	public Button del;
	@QuatezaViewInject(id = R.id.Button01, click = "save")
	Button save;
	@QuatezaViewInject(id = R.id.contact)
	EditText contact;
	@QuatezaViewInject(id = R.id.phone)
	EditText phone;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;
	@QuatezaViewInject(id = R.id.paystyle, click = "paystyle")
	Button paystyle;
	@QuatezaViewInject(id = R.id.type, click = "type")
	public Button type;
	@QuatezaViewInject(id = R.id.sort, click = "sort")
	public Button sort;
	/**
	 * Unit appended to the salary number on save. It starts as 元/天 and is replaced by loadData
	 * from the stored salary or by the unit sheet, which writes forms such as 元/每小时.
	 */
	String unit = "元/天";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so that the inflated layout picks it up.
		this.setTheme(Init.theme);
		setContentView(R.layout.job_edit);

		titles.setText("编辑招聘");
		ctx = this;
		// Init.full "0" means the job is still open, so the button offers 报满; any other value
		// offers 取消报满. del and onOtherButtonClick later compare against this exact label to choose
		// the prompt and the endpoint.
		if (Init.full.equals("0")) {
			del.setText("报满");
		} else {
			del.setText("取消报满");
		}
		// loadData is asynchronous, so the form fields stay at their layout defaults until the
		// response arrives.
		loadData();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void paystyle(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// Must be set before the sheet is shown. onOtherButtonClick maps indexes 0 to 3 back onto
		// these four labels in the same order, so reordering this list needs a matching change
		// there.
		Init.action = "pay";
		Vector<String> items = new Vector<String>();
		items.add("每日结算");
		items.add("每周结算");
		items.add("每月结算");
		items.add("完工结算");
		ActionSheet.create(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消").firstTitle(false)
				.setOtherButtonTitles(items).setCancelableOnTouchOutside(true)
				.setListener(ctx).show();
	}

	/**
	 * Opens a date dialog seeded with today and writes the chosen date as year-month-day on
	 * confirm. There is no cancel button, so dismissing the dialog leaves the old text.
	 */
	public void start(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		AlertDialog.Builder builder = new HuzAlertDialog.Builder(ctx);
		View v = View.inflate(this, R.layout.date_dialog, null);
		final DatePicker datePicker = (DatePicker) v
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) v
				.findViewById(R.id.time_picker);
		builder.setView(v);
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选取起始日期");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						StringBuffer sb = new StringBuffer();
						// DatePicker months count from 0, hence the +1, and the month and day are
						// zero-padded: month index 0 and day 5 give -01-05.
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						start.setText(sb);
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Opens a 24-hour time picker starting at the current hour. Confirm writes zero-padded HH:mm
	 * into the first pair's start slot.
	 */
	public void time1(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		AlertDialog.Builder builder = new HuzAlertDialog.Builder(ctx);
		View v = View.inflate(this, R.layout.time_dialog, null);
		final TimePicker timePicker = (TimePicker) v
				.findViewById(R.id.time_picker);
		builder.setView(v);
		final Calendar cal = Calendar.getInstance();
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选取开始时间");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String h = "", m = "";
						// Padding keeps the HH:mm shape: hour 9 and minute 5 give 09:05, while
						// hour 14 and minute 30 give 14:30.
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = timePicker.getCurrentHour() + "";
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = timePicker.getCurrentMinute() + "";
						}

						time1.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancelling a start time clears the whole pair, resetting both this slot and
					// its end slot time2 to their placeholders, which save then sends as empty.
					public void onClick(DialogInterface dialog, int which) {
						time1.setText("开始时间");
						time2.setText("结束时间");
					}
				}).show();
	}

	/**
	 * End slot of the first pair, formatted the same way as time1. Its cancel resets only this
	 * slot and leaves the start time.
	 */
	public void time2(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		AlertDialog.Builder builder = new HuzAlertDialog.Builder(ctx);
		View v = View.inflate(this, R.layout.time_dialog, null);
		final TimePicker timePicker = (TimePicker) v
				.findViewById(R.id.time_picker);
		builder.setView(v);
		final Calendar cal = Calendar.getInstance();
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选取开始时间");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String h = "", m = "";
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = timePicker.getCurrentHour() + "";
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = timePicker.getCurrentMinute() + "";
						}

						time2.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						time2.setText("结束时间");
					}
				}).show();
	}

	/**
	 * Start slot of the second pair; its cancel clears both time3 and time4.
	 */
	public void time3(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		AlertDialog.Builder builder = new HuzAlertDialog.Builder(ctx);
		View v = View.inflate(this, R.layout.time_dialog, null);
		final TimePicker timePicker = (TimePicker) v
				.findViewById(R.id.time_picker);
		builder.setView(v);
		final Calendar cal = Calendar.getInstance();
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选取开始时间");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String h = "", m = "";
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = timePicker.getCurrentHour() + "";
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = timePicker.getCurrentMinute() + "";
						}

						time3.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						time3.setText("开始时间");
						time4.setText("结束时间");
					}
				}).show();
	}

	/**
	 * End slot of the second pair; its cancel resets only time4.
	 */
	public void time4(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		AlertDialog.Builder builder = new HuzAlertDialog.Builder(ctx);
		View v = View.inflate(this, R.layout.time_dialog, null);
		final TimePicker timePicker = (TimePicker) v
				.findViewById(R.id.time_picker);
		builder.setView(v);
		final Calendar cal = Calendar.getInstance();
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选取开始时间");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String h = "", m = "";
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = timePicker.getCurrentHour() + "";
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = timePicker.getCurrentMinute() + "";
						}

						time4.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						time4.setText("结束时间");
					}
				}).show();
	}

	/**
	 * Start slot of the third pair; its cancel clears both time5 and time6.
	 */
	public void time5(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		AlertDialog.Builder builder = new HuzAlertDialog.Builder(ctx);
		View v = View.inflate(this, R.layout.time_dialog, null);
		final TimePicker timePicker = (TimePicker) v
				.findViewById(R.id.time_picker);
		builder.setView(v);
		final Calendar cal = Calendar.getInstance();
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选取开始时间");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String h = "", m = "";
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = timePicker.getCurrentHour() + "";
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = timePicker.getCurrentMinute() + "";
						}

						time5.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						time5.setText("开始时间");
						time6.setText("结束时间");
					}
				}).show();
	}

	/**
	 * End slot of the third pair; its cancel resets only time6.
	 */
	public void time6(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		AlertDialog.Builder builder = new HuzAlertDialog.Builder(ctx);
		View v = View.inflate(this, R.layout.time_dialog, null);
		final TimePicker timePicker = (TimePicker) v
				.findViewById(R.id.time_picker);
		builder.setView(v);
		final Calendar cal = Calendar.getInstance();
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选取开始时间");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String h = "", m = "";
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = timePicker.getCurrentHour() + "";
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = timePicker.getCurrentMinute() + "";
						}

						time6.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						time6.setText("结束时间");
					}
				}).show();
	}

	/**
	 * Same date dialog as start, writing into the end date. Save does not check this field, so
	 * whatever text it holds is sent as workdate2.
	 */
	public void end(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		AlertDialog.Builder builder = new HuzAlertDialog.Builder(ctx);
		View v = View.inflate(this, R.layout.date_dialog, null);
		final DatePicker datePicker = (DatePicker) v
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) v
				.findViewById(R.id.time_picker);
		builder.setView(v);
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12);
		builder.setTitle("选取结束日期");
		builder.setPositiveButton("确  定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						StringBuffer sb = new StringBuffer();
						sb.append(String.format("%d-%02d-%02d",
								datePicker.getYear(),
								datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						end.setText(sb);
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Sets Init.action to danwei so the shared listener maps indexes 0 to 3 onto these labels and
	 * rebuilds unit as 元/ plus the label.
	 */
	public void danwei(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		Init.action = "danwei";
		Vector<String> items = new Vector<String>();
		items.add("每次");
		items.add("每小时");
		items.add("每天");
		items.add("每月");
		ActionSheet.create(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消").firstTitle(false)
				.setOtherButtonTitles(items).setCancelableOnTouchOutside(true)
				.setListener(ctx).show();
	}

	/**
	 * The prompt depends on the current label. The question is added first and 确定 second, and
	 * onOtherButtonClick acts only on index 1, so only the second entry triggers the request.
	 */
	public void del(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		Init.action = "del";
		Vector<String> items = new Vector<String>();
		if (del.getText().toString().equals("报满")) {
			items.add("报满之后求职者将无法报名，您确定吗？");
		} else {
			items.add("您确定要恢复招聘此职位吗？");
		}
		items.add("确定");
		ActionSheet.create(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消").firstTitle(true)
				.setOtherButtonTitles(items).setCancelableOnTouchOutside(true)
				.setListener(ctx).show();
	}

	public void type(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// Shared Init.from is set to etp before the type list opens; sort does the same for its
		// screen.
		Init.from = "etp";
		Intent intent = new Intent(this, JobTypeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void sort(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		Init.from = "etp";
		Intent intent = new Intent(this, SortActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void save(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		// Every text field except the end date and the time slots must be non-empty, the start
		// date must differ from its 开始日期 placeholder, and both the type and sort tags must be set.
		// Any miss falls through to the single toast below and sends nothing.
		if (!addr.getText().toString().equals("") && type.getTag() != null
				&& sort.getTag() != null && !title.getText().toString().equals("") && !salary.getText().toString().equals("") && !mount.getText().toString().equals("")
				&& !start.getText().toString().equals("开始日期")
				&& !details.getText().toString().equals("")
				&& !contact.getText().toString().equals("")
				&& !phone.getText().toString().equals("")) {
			final QuatezaProgressDialog dialog = QuatezaProgressDialog
					.createDialog(this);
			dialog.setMessage("正在加载");
			dialog.show();
			QuatezaParams params = new QuatezaParams();
			params.put("title", title.getText().toString());
			params.put("mount", mount.getText().toString());
			params.put("pay", paystyle.getText().toString());
			params.put("workdate", start.getText().toString());
			params.put("workdate2", end.getText().toString());
			// unset time slots still show their placeholder text, which is sent as empty
			params.put("worktime1",
					time1.getText().toString().replaceAll("开始时间", ""));
			params.put("worktime2",
					time2.getText().toString().replaceAll("结束时间", ""));
			params.put("worktime3",
					time3.getText().toString().replaceAll("开始时间", ""));
			params.put("worktime4",
					time4.getText().toString().replaceAll("结束时间", ""));
			params.put("worktime5",
					time5.getText().toString().replaceAll("开始时间", ""));
			params.put("worktime6",
					time6.getText().toString().replaceAll("结束时间", ""));
			params.put("desc", details.getText().toString());
			params.put("etpid", AppUtils.getUserid());
			params.put("sortid", sort.getTag().toString());
			params.put("typeid", type.getTag().toString());
			// The salary goes out as number plus unit, for example "80" with 元/每小时 gives
			// "80元/每小时", the form that loadData later splits apart again.
			params.put("salary", salary.getText() + unit);
			params.put("contact", contact.getText().toString());
			params.put("phone", phone.getText().toString());
			params.put("addr", addr.getText().toString());
			// The job id travels in the query string and every other field in the POST parameters.
			String url = "jobService/edit.do?jobid=" + Init.jobid;
			QuatezaHttp fh = new QuatezaHttp();
			fh.post(Init.ip + url, params, new QuatezaAjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// On a network failure only the progress dialog closes, so the form stays
					// filled and the user can retry.
					dialog.dismiss();
					Toast.makeText(JobEditActivity.this, "网络连接失败",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onSuccess(String t) {
					try {
						dialog.dismiss();
						// Only a saved edit closes the screen; a failure keeps the form open.
						if (t.equals("success")) {
							finish();
							// When the main screen's tab index is 2, a loading image is added to
							// MainEtpActivity.mother and handed to loadTab2 to refresh that tab.
							if (MainEtpActivity.tabid == 2) {
								final ImageView img = new ImageView(
										JobEditActivity.this);
								img.setTag("loading");
								img.setImageResource(R.drawable.loading_big);
								MainEtpActivity.mother.addView(img);
								// A tap retries only while the image's tag reads fail; the tag is
								// reset to loading before loadTab2 is called again.
								img.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (img.getTag().toString()
												.equals("fail")) {
											img.setTag("loading");
											img.setImageResource(R.drawable.loading_big);
											MainEtpActivity.ctx.loadTab2(img);
										}
									}
								});
								MainEtpActivity.ctx.loadTab2(img);
							}
							Toast.makeText(JobEditActivity.this, "保存成功！",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(JobEditActivity.this, "保存失败",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			Toast.makeText(this, "请输入所有的项目", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts jobid and expects a JSON array whose first object holds every form field. A missing
	 * key or a response that is not an array throws, and the catch at the end closes the screen
	 * with an error toast. A network failure also closes the screen.
	 */
	public void loadData() {
		final QuatezaProgressDialog dialog = QuatezaProgressDialog
				.createDialog(this);
		dialog.setMessage("正在加载");
		dialog.show();
		QuatezaHttp fh = new QuatezaHttp();
		QuatezaParams params = new QuatezaParams();
		params.put("jobid", Init.jobid);
		fh.post(Init.ip + "jobService/getJobById.do", params,
				new QuatezaAjaxCallBack<String>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(JobEditActivity.this, "加载失败，请重试",
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
						finish();
					}

					@Override
					public void onSuccess(String t) {
						dialog.dismiss();
						// The raw response is printed to standard output.
						System.out.println("aajson:" + t);
						try {
							JSONArray array = new JSONArray(t);
							String sortid = array.getJSONObject(0).get("sortid")
									.toString();
							String typeid = array.getJSONObject(0).get("typeid")
									.toString();
							String _title = array.getJSONObject(0).get("title")
									.toString();
							String _mount = array.getJSONObject(0).get("mount")
									.toString();
							String _workdate = array.getJSONObject(0)
									.get("workdate").toString();
							String _workdate2 = array.getJSONObject(0)
									.get("workdate2").toString();
							String _worktime1 = array.getJSONObject(0)
									.get("worktime1").toString();
							String _worktime2 = array.getJSONObject(0)
									.get("worktime2").toString();
							String _worktime3 = array.getJSONObject(0)
									.get("worktime3").toString();
							String _worktime4 = array.getJSONObject(0)
									.get("worktime4").toString();
							String _worktime5 = array.getJSONObject(0)
									.get("worktime5").toString();
							String _worktime6 = array.getJSONObject(0)
									.get("worktime6").toString();
							String _details = array.getJSONObject(0).get("desc")
									.toString();
							String _salary = array.getJSONObject(0)
									.get("salary").toString();
							String _addr = array.getJSONObject(0).get("addr")
									.toString();
							String _contact = array.getJSONObject(0)
									.get("contact").toString();
							String _phone = array.getJSONObject(0).get("phone")
									.toString();
							String _pay = array.getJSONObject(0).get("pay")
									.toString();

							// The tags carry the ids that save sends. They are set even when no
							// name matches below, so save can still pass its tag checks.
							sort.setTag(sortid);
							type.setTag(typeid);
							// A linear search of the shared Init.sort list turns the id into a
							// display name. If no entry matches, the button keeps its previous
							// text.
							for (int i = 0; i < Init.sort.length(); i++) {
								if (Init.sort.getJSONObject(i).get("id")
										.toString().equals(sortid)) {
									sort.setText(Init.sort.getJSONObject(i)
											.get("name").toString());
									break;
								}

							}
							for (int i = 0; i < Init.jobType.length(); i++) {
								if (Init.jobType.getJSONObject(i).get("id")
										.toString().equals(typeid)) {
									type.setText(Init.jobType.getJSONObject(i)
											.get("name").toString());
									break;
								}

							}
							title.setText(_title);
							mount.setText(_mount);
							start.setText(_workdate);
							end.setText(_workdate2);
							// org.json returns JSON null as JSONObject.NULL, whose toString is
							// "null", so that string counts as unset just like "". Only the start
							// value decides for each pair, and the end value is shown as-is.
							if (""
									.equals(_worktime1)
									|| "null"
											.equals(_worktime1)
									|| _worktime1 == null) {
								time1.setText("开始时间");
								time2.setText("结束时间");
							} else {
								time1.setText(_worktime1);
								time2.setText(_worktime2);
							}
							if (""
									.equals(_worktime3)
									|| "null"
											.equals(_worktime3)
									|| _worktime3 == null) {
								time3.setText("开始时间");
								time4.setText("结束时间");
							} else {
								time3.setText(_worktime3);
								time4.setText(_worktime4);
							}
							if (""
									.equals(_worktime5)
									|| "null"
											.equals(_worktime5)
									|| _worktime5 == null) {
								time5.setText("开始时间");
								time6.setText("结束时间");
							} else {
								time5.setText(_worktime5);
								time6.setText(_worktime6);
							}
							details.setText(_details);
							// The stored salary is split into a number and a unit. GetNumber keeps
							// the number and the unit is rebuilt from danwei below, e.g. "80元/每小时"
							// gives "80" and unit "元/每小时".
							salary.setText(GetNumber(_salary));
							addr.setText(_addr);
							contact.setText(_contact);
							phone.setText(_phone);
							paystyle.setText(_pay);
							// These checks run in order, so a later match overwrites an earlier
							// one. If none match, danwei keeps its layout text and the unit is
							// built from that.
							if (_salary.contains("次")) {
								danwei.setText("每次");
							}
							if (_salary.contains("小时")) {
								danwei.setText("每小时");
							}
							if (_salary.contains("天")) {
								danwei.setText("每天");
							}
							if (_salary.contains("月")) {
								danwei.setText("每月");
							}

							// The unit is rebuilt from the label, so 每天 yields 元/每天, ready for
							// save to append.
							unit = "元/" + danwei.getText().toString();
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							finish();
							Toast.makeText(JobEditActivity.this, "数据异常，请联系客服",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	// keeps only the digits and decimal point of the stored salary text
	private String GetNumber(String strNumber) {
		// Any character outside 0-9 and "." is removed, e.g. "12.5元/每天" gives "12.5".
		Pattern p2 = Pattern.compile("[^0-9.]");
		Matcher m2 = p2.matcher(strNumber);
		// Every number-like character is kept and joined together, so "100-200元" gives "100200",
		// and text with no digits gives "".
		strNumber = m2.replaceAll("").trim();
		return strNumber;
	}

	/**
	 * Closes with a slide-right transition, the reverse of the push_left transition used when
	 * opening the type and sort screens.
	 */
	public void back(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does the same finish and slide as the back button; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Returning true for back marks the key as consumed, so the default back handling does not
		// run a second time.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Required by the listener interface. Nothing happens on dismissal or cancel, so Init.action
	 * keeps its last value until the next sheet sets it.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	/**
	 * Dispatches on the shared Init.action value, and index is the position within the items
	 * vector that the matching sheet was built from.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (Init.action.equals("del")) {
			// Index 1 is the 确定 entry that follows the prompt text.
			if (index == 1) {
				final QuatezaProgressDialog dialog = QuatezaProgressDialog
						.createDialog(this);
				dialog.setMessage("正在加载");
				dialog.show();
				String url = "";
				// The label chooses the endpoint: 报满 calls del.do and anything else calls
				// cancelFull.do. Both pass the job id in the query string and send no parameters.
				if (del.getText().toString().equals("报满")) {
					url = "jobService/del.do?jobid=" + Init.jobid;
				} else {
					url = "jobService/cancelFull.do?jobid=" + Init.jobid;
				}

				QuatezaHttp fh = new QuatezaHttp();
				fh.post(Init.ip + url, null,
						new QuatezaAjaxCallBack<String>() {
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								dialog.dismiss();
								Toast.makeText(JobEditActivity.this, "网络连接失败",
										Toast.LENGTH_LONG).show();

							}

							@Override
							public void onSuccess(String t) {
								try {
									dialog.dismiss();
									if (t.equals("success")) {
										// On success this screen and JobActivity.ctx both close,
										// and tab 2 of the main screen is refreshed just as after
										// a save.
										finish();
										JobActivity.ctx.finish();
										if (MainEtpActivity.tabid == 2) {
											final ImageView img = new ImageView(
													JobEditActivity.this);
											img.setTag("loading");
											img.setImageResource(R.drawable.loading_big);
											MainEtpActivity.mother.addView(img);
											img.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (img.getTag()
															.toString()
															.equals("fail")) {
														img.setTag("loading");
														img.setImageResource(R.drawable.loading_big);
														MainEtpActivity.ctx.loadTab2(img);
													}
												}
											});
											MainEtpActivity.ctx.loadTab2(img);
										}
										Toast.makeText(JobEditActivity.this,
												"状态更新成功", Toast.LENGTH_LONG)
												.show();
									} else {
										Toast.makeText(JobEditActivity.this,
												"状态更新失败", Toast.LENGTH_LONG)
												.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
		// The label and the unit change together, so a following save sends the salary with the
		// newly chosen unit.
		if (Init.action.equals("danwei")) {
			if (index == 0) {
				danwei.setText("每次");
				unit = "元/每次";
			}
			if (index == 1) {
				danwei.setText("每小时");
				unit = "元/每小时";
			}
			if (index == 2) {
				danwei.setText("每天");
				unit = "元/每天";
			}
			if (index == 3) {
				danwei.setText("每月");
				unit = "元/每月";
			}
		}
		// The label set here is sent unchanged as the pay parameter on save.
		if (Init.action.equals("pay")) {
			if (index == 0) {
				paystyle.setText("每日结算");
			}
			if (index == 1) {
				paystyle.setText("每周结算");
			}
			if (index == 2) {
				paystyle.setText("每月结算");
			}
			if (index == 3) {
				paystyle.setText("完工结算");
			}
		}
	}
}
