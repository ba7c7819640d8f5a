/*
 * Builds the form for publishing a job post and sends it to the server. Buttons open date and time
 * dialogs, action-sheet menus for the pay unit and the settlement style, and further screens for
 * job type, sort, map location, city and zone. Other screens can hand results back through the
 * static setCity and setZone methods, the public lat and lon fields, and the tags of the public
 * sort and type buttons, all of which save reads. The shared static Init.action, set just before
 * each action sheet opens, tells onOtherButtonClick which menu it is answering. save checks the
 * agreement box and every required field, posts the form to jobService/publish.do and reacts to
 * the reply text.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quateza.annotation.view.QuatezaViewInject;
import com.quateza.etp.EtpCityActivity;
import com.quateza.etp.EtpLocationActivity;
import com.quateza.etp.EtpZoneActivity;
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

/**
 * Implements ActionSheet.ActionSheetListener so that the pay-unit and settlement menus report the
 * tapped row back to onOtherButtonClick.
 */
public class JobPublicActivity extends QuatezaActivity implements ActionSheet.ActionSheetListener {
	/**
	 * Set in onCreate to the most recently created instance. The static setCity and setZone
	 * methods act through it, so they touch whichever screen was created last. The dialogs and
	 * action sheets also use it as their context and listener.
	 */
	public static JobPublicActivity ctx;
	/**
	 * Each click value matches by name a handler method below that takes a View, so renaming
	 * either one breaks the link between the view and its handler.
	 */
	@QuatezaViewInject(id = R.id.editText1)
	EditText title;
	@QuatezaViewInject(id = R.id.editText3)
	EditText mount;
	@QuatezaViewInject(id = R.id.EditText01)
	EditText details;
	@QuatezaViewInject(id = R.id.EditText02)
	EditText salary;
	@QuatezaViewInject(id = R.id.checkBox1)
	CheckBox agree;
	@QuatezaViewInject(id = R.id.addr)
	EditText addr;
	@QuatezaViewInject(id = R.id.contact)
	EditText contact;
	@QuatezaViewInject(id = R.id.phone)
	EditText phone;
	/**
	 * Public so that other code can tag it. save refuses to publish while the tag is null and
	 * sends the tag's string as sortid.
	 */
	@QuatezaViewInject(id = R.id.sort, click = "sort")
	public Button sort;
	/**
	 * Works like sort: the tag must be non-null before publishing and is sent as typeid.
	 */
	@QuatezaViewInject(id = R.id.type, click = "type")
	public Button type;
	@QuatezaViewInject(id = R.id.button1, click = "danwei")
	Button danwei;
	@QuatezaViewInject(id = R.id.back, click = "back")
	Button back;
	@QuatezaViewInject(id = R.id.Button01, click = "save")
	Button save;
	@QuatezaViewInject(id = R.id.Button02, click = "end")
	Button end;
	@QuatezaViewInject(id = R.id.button2, click = "start")
	Button start;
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
	@QuatezaViewInject(id = R.id.TextView02, click = "agreement")
	TextView agreement;

	@QuatezaViewInject(id = R.id.map, click = "map")
	Button map;
	/**
	 * Work location coordinates. Nothing in this class assigns them, and save will not publish
	 * while lat is null; both are sent as strings.
	 */
	public String lat = null;
	public String lon = null;

	@QuatezaViewInject(id = R.id.city, click = "city")
	Button city;
	@QuatezaViewInject(id = R.id.zone, click = "zone")
	Button zone;
	@QuatezaViewInject(id = R.id.paystyle, click = "paystyle")
	Button paystyle;

	/**
	 * Suffix appended to the salary text on publish. It starts out matching the first pay-unit
	 * choice and is replaced in onOtherButtonClick.
	 */
	String unit = "元/每次";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the layout inflates with it.
		setTheme(Init.theme);
		setContentView(R.layout.job_public);
		ctx = this;
		// Keeps the soft keyboard closed when the screen opens, even though the form starts with
		// text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Opens a date dialog preset to today and writes the chosen date into both the start and end
	 * buttons, so a one-day job needs no separate end pick.
	 */
	public void start(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						// DatePicker months count from zero, hence the + 1. Month index 2 with day
						// 5 becomes -03-05, because %02d pads both to two digits.
						sb.append(String
								.format("%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1,
										datePicker.getDayOfMonth()));
						start.setText(sb);
						end.setText(sb);
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Picks the first start time on a 24-hour clock. Cancel restores the placeholder labels on
	 * both time1 and its end partner time2, so the pair is cleared together.
	 */
	public void time1(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String h;
						String m;
						// Pads the hour and minute to two digits: hour 9 with minute 5 gives
						// 09:05, while 14 with 30 stays 14:30.
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = "" + timePicker.getCurrentHour();
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = "" + timePicker.getCurrentMinute();
						}
						time1.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// save treats these exact label texts as "not set" and strips them before sending,
				// so they must stay identical to the strings used there.
				time1.setText("开始时间");
				time2.setText("结束时间");

			}
		}).show();
	}

	/**
	 * Same dialog for the end of the first time range. Cancel resets only time2 and leaves its
	 * start as it is.
	 */
	public void time2(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String h;
						String m;
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = "" + timePicker.getCurrentHour();
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = "" + timePicker.getCurrentMinute();
						}
						time2.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				time2.setText("结束时间");

			}
		}).show();
	}

	/**
	 * Second start time; cancel clears both time3 and its partner time4.
	 */
	public void time3(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String h;
						String m;
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = "" + timePicker.getCurrentHour();
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = "" + timePicker.getCurrentMinute();
						}
						time3.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				time3.setText("开始时间");
				time4.setText("结束时间");

			}
		}).show();
	}

	/**
	 * Sets Init.action to pay before showing the menu, so onOtherButtonClick reads the tapped
	 * index as a settlement choice. The row order here must match indexes 0 to 3 handled there.
	 */
	public void paystyle(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);

		Init.action = "pay";
		Vector<String> c = new Vector<String>();
		c.add("每日结算");
		c.add("每周结算");
		c.add("每月结算");
		c.add("完工结算");
		ActionSheet.create(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消").firstTitle(false)
				.setOtherButtonTitles(c).setCancelableOnTouchOutside(true)
				.setListener(ctx).show();
	}

	/**
	 * End of the second time range; cancel resets only time4.
	 */
	public void time4(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String h;
						String m;
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = "" + timePicker.getCurrentHour();
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = "" + timePicker.getCurrentMinute();
						}
						time4.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				time4.setText("结束时间");

			}
		}).show();
	}

	/**
	 * Third start time; cancel clears both time5 and its partner time6.
	 */
	public void time5(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String h;
						String m;
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = "" + timePicker.getCurrentHour();
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = "" + timePicker.getCurrentMinute();
						}
						time5.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				time5.setText("开始时间");
				time6.setText("结束时间");

			}
		}).show();
	}

	/**
	 * End of the third time range; cancel resets only time6.
	 */
	public void time6(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String h;
						String m;
						if (timePicker.getCurrentHour() < 10) {
							h = "0" + timePicker.getCurrentHour();
						} else {
							h = "" + timePicker.getCurrentHour();
						}
						if (timePicker.getCurrentMinute() < 10) {
							m = "0" + timePicker.getCurrentMinute();
						} else {
							m = "" + timePicker.getCurrentMinute();
						}
						time6.setText(h + ":" + m);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				time6.setText("结束时间");

			}
		}).show();
	}

	/**
	 * Date dialog for the end date only. It leaves the start date unchanged and does not compare
	 * the two dates.
	 */
	public void end(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						sb.append(String
								.format("%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1,
										datePicker.getDayOfMonth()));
						end.setText(sb);
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Opens the agreement text screen with the same slide-in animation used by the other pickers.
	 */
	public void agreement(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);

		Intent intent = new Intent(this, Agreement.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Same pattern as paystyle, but with action set to unit. The four rows line up with indexes 0
	 * to 3 in onOtherButtonClick, which sets both the button text and the unit suffix.
	 */
	public void danwei(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);

		Init.action = "unit";
		Vector<String> c = new Vector<String>();
		c.add("每次");
		c.add("每小时");
		c.add("每天");
		c.add("每月");
		ActionSheet.create(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消").firstTitle(false)
				.setOtherButtonTitles(c).setCancelableOnTouchOutside(true)
				.setListener(ctx).show();
	}

	/**
	 * Sets Init.from to etp before opening the job type picker. save later requires the type
	 * button to carry a tag.
	 */
	public void type(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);

		Init.from = "etp";
		Intent intent = new Intent(this, JobTypeActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Sets Init.from to etp, then opens the sort picker, whose result save expects as the sort
	 * button's tag.
	 */
	public void sort(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);

		Init.from = "etp";
		Intent intent = new Intent(this, SortActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Checks in a fixed order and shows only the first failing message: the agreement box, then
	 * the required fields, the time pairs, the map location and finally the zone. Only when all of
	 * these pass does it post.
	 */
	public void save(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);

		if (!agree.isChecked()) {
			Toast.makeText(this, "您必须同意蜂鸟兼职发布职位协议", Toast.LENGTH_LONG).show();
		} else {
			// A text field counts as missing when it is empty, and start counts as missing while
			// it still shows its placeholder label. type and sort count as missing while their
			// tags are null.
			if (addr.getText().toString().equals("") || type.getTag() == null
					|| sort.getTag() == null
					|| title.getText().toString().equals("")
					|| salary.getText().toString().equals("")
					|| mount.getText().toString().equals("")
					|| start.getText().toString().equals("开始日期")
					|| details.getText().toString().equals("")
					|| contact.getText().toString().equals("")
					|| phone.getText().toString().equals("")) {
				Toast.makeText(this, "请输入所有的项目", Toast.LENGTH_LONG).show();
			} else if (!time1.getText().toString().equals("开始时间")
					&& time2.getText().toString().equals("结束时间")
					|| (!time3.getText().toString().equals("开始时间") && time4
							.getText().toString().equals("结束时间"))
					|| (!time5.getText().toString().equals("开始时间") && time6
							.getText().toString().equals("结束时间"))) {
				// Reached when a pair has a start time but its end still shows the placeholder.
				// Because && binds tighter than ||, each start/end pair is tested on its own; for
				// example, time3 set to 08:00 with time4 unset lands here.
				Toast.makeText(this, "指定开始时间必须同时指定结束时间", Toast.LENGTH_LONG)
						.show();
			} else if (lat == null) {
				// lat is the only coordinate checked; lon is sent as it is.
				Toast.makeText(this, "请在地图上标注工作地", Toast.LENGTH_LONG).show();
			} else if (zone.getTag() == null) {
				// The zone tag is set by setZone, and save sends it as cityid.
				Toast.makeText(this, "请选择工作城市和区", Toast.LENGTH_LONG).show();
			} else {
				// The progress dialog is dismissed in both the failure and the success callback.
				final QuatezaProgressDialog dialog = QuatezaProgressDialog
						.createDialog(this);
				dialog.setMessage("正在加载");
				dialog.show();

				QuatezaParams params = new QuatezaParams();
				params.put("title", title.getText().toString());
				params.put("mount", mount.getText().toString());
				params.put("workdate", start.getText().toString());
				params.put("workdate2", end.getText().toString());
				// The placeholder labels are replaced with an empty string, so an unset time is
				// sent as an empty value instead of the label text.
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
				params.put("cityid", zone.getTag().toString());
				// Sends the button's current text, so an untouched button sends whatever label the
				// layout gives it.
				params.put("pay", paystyle.getText().toString());
				params.put("desc", details.getText().toString());
				params.put("etpid", AppUtils.getUserid());
				params.put("sortid", sort.getTag().toString());
				params.put("typeid", type.getTag().toString());
				// Salary is the typed text followed by the unit suffix: "50" with the hourly
				// choice is sent as 50元/每小时.
				params.put("salary", salary.getText() + unit);
				params.put("contact", contact.getText().toString());
				params.put("phone", phone.getText().toString());
				params.put("addr", addr.getText().toString());
				params.put("lon", lon);
				params.put("lat", lat);

				String url = "jobService/publish.do";
				QuatezaHttp http = new QuatezaHttp();
				// Init.ip supplies the server base that the relative service path is appended to.
				http.post(Init.ip + url, params,
						new QuatezaAjaxCallBack<String>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								// The dialog is dismissed first so the screen does not stay
								// blocked after a network error.
								dialog.dismiss();
								Toast.makeText(JobPublicActivity.this, "网络连接失败",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(String t) {
								try {
									dialog.dismiss();
									// The reply body is compared as plain text. success closes the
									// form, while full and any other reply keep it open with a
									// message.
									if (t.equals("success")) {
										// When tabid is 2 on the main screen, a loading image is
										// added to its container and passed to loadTab2 so that
										// tab reloads.
										if (MainEtpActivity.tabid == 2) {
											final ImageView img = new ImageView(
													JobPublicActivity.this);
											img.setTag("loading");
											img.setImageResource(R.drawable.loading_big);
											MainEtpActivity.mother.addView(img);

											img.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// A tap reloads only once the image's tag reads
													// fail, a value this class never sets itself. While
													// it reads loading, taps are ignored.
													if (img.getTag().toString()
															.equals("fail")) {
														img.setTag("loading");
														img.setImageResource(R.drawable.loading_big);
														MainEtpActivity.ctx
																.loadTab2(img);
													}
												}
											});

											MainEtpActivity.ctx.loadTab2(img);
										}

										// The toast uses this activity as context and is still
										// shown after finish is called.
										finish();
										Toast.makeText(JobPublicActivity.this,
												"发布成功！", Toast.LENGTH_LONG)
												.show();
									} else if(t.equals("full")){
										Toast.makeText(JobPublicActivity.this,
												"超出今日最大发布数量", Toast.LENGTH_LONG)
												.show();
									}else{
										Toast.makeText(JobPublicActivity.this,
												"发布失败", Toast.LENGTH_LONG)
												.show();
									}
								} catch (Exception e) {
									// Any exception while handling the reply is printed and
									// dropped. dismiss runs before anything that could throw here.
									e.printStackTrace();
								}
							}
						});
			}
		}
	}

	/**
	 * Closes the form with the right-slide animation, the same one onKeyDown uses for the hardware
	 * back key.
	 */
	public void back(View view) {
		Animation Anim_Alpha = AnimationUtils.loadAnimation(this,
				R.anim.alpha_action);
		view.startAnimation(Anim_Alpha);

		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Back finishes with the same slide-out as the back button; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Returning true for back consumes the event, so the superclass does not handle it a
		// second time.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * Branches on Init.action, which danwei or paystyle set just before showing their menu.
	 * Because Init is shared static state, a change to it between opening and tapping changes
	 * which branch runs. Indexes outside 0 to 3 change nothing.
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (Init.action.equals("unit")) {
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

	/**
	 * Marks the request as coming from publish through Init.from, then opens the location screen;
	 * unlike the other handlers, it plays no tap animation.
	 */
	public void map(View view) {
		Init.from = "publish";
		Intent intent = new Intent(this, EtpLocationActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Sets Init.from to publish before opening the city list.
	 */
	public void city(View view) {
		Init.from = "publish";
		Intent intent = new Intent(this, EtpCityActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Requires a city to be picked first, then passes its tag to the zone list through the static
	 * Init.cityid.
	 */
	public void zone(View view) {
		if (city.getTag() == null) {
			Toast.makeText(this, "请先选择市", 2000).show();
		} else {
			Init.from = "publish";
			Init.cityid = city.getTag().toString();
			Intent intent = new Intent(this, EtpZoneActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Expects info in the form label,id. The text before the first comma becomes the button text
	 * and the second field becomes its tag, so "A,12" shows A and tags 12. Without a comma, the
	 * [1] index throws.
	 */
	public static void setCity(String info) {
		Button city = (Button) ctx.findViewById(R.id.city);
		city.setText(info.split(",")[0]);
		city.setTag(info.split(",")[1]);
	}

	/**
	 * Uses the same label,id format as setCity; the tag set here is what save sends as cityid.
	 */
	public static void setZone(String info) {
		Button zone = (Button) ctx.findViewById(R.id.zone);
		zone.setText(info.split(",")[0]);
		zone.setTag(info.split(",")[1]);
	}

}
