/*
 * Tests the publish form, opened from the main screen, through every picker screen to a stored
 * job. The static helpers are shared with the edit test: next builds the screen an activity
 * started last, row finds a list child by its textView1 text, and pickTime and confirm drive the
 * latest AlertDialog. Before each test a company is logged in and the home page's type and sort
 * arrays are copied into Init. Tests cover a full publish, the order of refusal toasts on
 * incomplete forms, and failures from the daily limit and a stopped server.
 */
package com.quateza.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quateza.AppTestCase;
import com.quateza.etp.EtpCityActivity;
import com.quateza.etp.EtpLocationActivity;
import com.quateza.etp.EtpZoneActivity;
import com.quateza.jobEtp.R;
import com.quateza.server.JobService;
import com.quateza.server.Store;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class JobPublicActivityTest extends AppTestCase {
	private Store.User etp;
	private MainEtpActivity main;

	@Before
	public void openMain() throws Exception {
		etp = server.store.addUser(Store.User.ETP, "13800000001", "星河餐饮", "123456");
		loginAs(etp);
		JSONObject home = new JSONObject(server.call("homeService/getHomePage.do"));
		Init.jobType = home.getJSONArray("JobType");
		Init.sort = home.getJSONArray("Sort");
		main = startMain();
	}

	/** Opens the screen the activity started last, as the app would. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// The started intent is removed when read, so each start must be read exactly once.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The direct child of the list whose textView1 shows the text. */
	static View row(ViewGroup list, String text) {
		// Only direct children are searched. An absent row throws with its text, so the test fails
		// by name instead of on a null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.textView1);
			if (t != null && text.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Sets the open time dialog to h:m and confirms it. */
	static void pickTime(int h, int m) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker t = d.findViewById(R.id.time_picker);
		// setHour and setMinute are the API 23 forms of the TimePicker setters.
		t.setHour(h);
		t.setMinute(m);
		confirm(d);
	}

	/** Presses the dialog's positive button (AlertDialog posts the click). */
	static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive click is posted rather than run at once, so queued work must run before the
		// labels are read.
		waitFor(() -> true);
	}

	private JobPublicActivity openForm() {
		main.findViewById(R.id.button1).performClick();
		return next(main, JobPublicActivity.class);
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fillTexts(JobPublicActivity p) {
		text(p, R.id.editText1, "周末餐厅服务员");
		text(p, R.id.editText3, "3");
		text(p, R.id.EditText02, "80");
		text(p, R.id.addr, "西湖大道1号");
		text(p, R.id.EditText01, "点餐与收银");
		text(p, R.id.contact, "王经理");
		text(p, R.id.phone, "13900000000");
	}

	@Test
	public void publishThroughEveryPickerListsTheJob() {
		JobPublicActivity p = openForm();
		fillTexts(p);

		p.findViewById(R.id.type).performClick();
		JobTypeActivity types = next(p, JobTypeActivity.class);
		ViewGroup typeRows = types.findViewById(R.id.mother);
		// The type picker lists exactly the store's job types, and tapping one closes the picker.
		assertEquals(server.store.jobTypes.size(), typeRows.getChildCount());
		row(typeRows, "家教辅导").performClick();
		assertTrue(types.isFinishing());
		assertEquals("家教辅导", shown(p, R.id.type));

		p.findViewById(R.id.sort).performClick();
		SortActivity sorts = next(p, SortActivity.class);
		row((ViewGroup) sorts.findViewById(R.id.mother), "周末兼职").performClick();
		assertEquals("周末兼职", shown(p, R.id.sort));

		p.findViewById(R.id.city).performClick();
		EtpCityActivity cities = next(p, EtpCityActivity.class);
		row((ViewGroup) cities.findViewById(R.id.mother1), "浙江省").performClick();
		// A province tap only fills the second list, while the city tap closes the screen.
		assertFalse(cities.isFinishing());
		row((ViewGroup) cities.findViewById(R.id.mother2), "杭州市").performClick();
		assertTrue(cities.isFinishing());
		assertEquals("杭州市", shown(p, R.id.city));

		p.findViewById(R.id.zone).performClick();
		EtpZoneActivity zones = next(p, EtpZoneActivity.class);
		ViewGroup zoneRows = zones.findViewById(R.id.mother);
		// The chosen city has 3 zones.
		assertEquals(3, zoneRows.getChildCount());
		row(zoneRows, "西湖区").performClick();
		assertEquals("西湖区", shown(p, R.id.zone));

		p.findViewById(R.id.map).performClick();
		EtpLocationActivity map = next(p, EtpLocationActivity.class);
		map.findViewById(R.id.bmapView).performClick();
		map.findViewById(R.id.button3).performClick();
		assertTrue(map.isFinishing());
		assertNotNull(p.lat);

		p.findViewById(R.id.button2).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(2031, 4, 9);
		confirm(date);
		assertEquals("2031-05-09", shown(p, R.id.button2));
		assertEquals("2031-05-09", shown(p, R.id.Button02));
		p.findViewById(R.id.editText4).performClick();
		pickTime(9, 5);
		p.findViewById(R.id.EditText03).performClick();
		pickTime(17, 30);
		// Times are zero-padded, so 9:05 is shown as 09:05.
		assertEquals("09:05", shown(p, R.id.editText4));

		p.findViewById(R.id.button1).performClick();
		clickSheetItem("每小时");
		p.findViewById(R.id.paystyle).performClick();
		clickSheetItem("每周结算");
		assertEquals("每小时", shown(p, R.id.button1));

		p.findViewById(R.id.TextView02).performClick();
		Agreement agreement = next(p, Agreement.class);
		ViewGroup page = (ViewGroup) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
		// The terms text is the first child of the second child of the page's root layout.
		TextView terms = (TextView) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
		assertTrue(terms.getText().toString().startsWith("兼职信息发布协议"));
		agreement.findViewById(R.id.back).performClick();
		assertTrue(agreement.isFinishing());
		((CheckBox) p.findViewById(R.id.checkBox1)).setChecked(true);

		p.findViewById(R.id.Button01).performClick();
		waitFor(p::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.jobs.size());
		Store.Job j = server.store.jobs.get(0);
		assertEquals(etp.id, j.etpid);
		assertEquals("周末餐厅服务员", j.title);
		assertEquals("2", j.typeid);
		assertEquals("3", j.sortid);
		assertEquals("3103", j.cityid);
		// The stored salary joins the typed amount, the 元/ separator and the unit chosen from the
		// sheet.
		assertEquals("80元/每小时", j.salary);
		assertEquals("每周结算", j.pay);
		assertEquals("2031-05-09", j.workdate2);
		assertEquals("17:30", j.worktime2);
		// The unused second time pair is stored as empty strings.
		assertEquals("", j.worktime3);
		assertEquals(p.lat, j.lat);
		waitFor(() -> MainEtpActivity.mother.getChildCount() == 1
				&& MainEtpActivity.mother.getChildAt(0).findViewById(R.id.title) != null);
		assertEquals("周末餐厅服务员", shown(main, R.id.title));
	}

	@Test
	public void saveRefusesIncompleteForms() {
		JobPublicActivity p = openForm();
		fillTexts(p);
		p.findViewById(R.id.Button01).performClick();
		// Refusals come in a fixed order, and each later step passes the earlier checks. The
		// agreement checkbox is checked first.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您必须同意"));

		((CheckBox) p.findViewById(R.id.checkBox1)).setChecked(true);
		p.findViewById(R.id.Button01).performClick();
		assertEquals("请输入所有的项目", ShadowToast.getTextOfLatestToast());

		// Setting the tags directly marks a type and sort as chosen without opening the picker
		// screens.
		p.type.setTag("1");
		p.sort.setTag("1");
		p.findViewById(R.id.button2).performClick();
		// Confirming unchanged keeps the dialog's initial date.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		text(p, R.id.addr, "");
		p.findViewById(R.id.Button01).performClick();
		assertEquals("请输入所有的项目", ShadowToast.getTextOfLatestToast());
		text(p, R.id.addr, "西湖大道1号");
		// Only the start of the second pair is set, which triggers the paired-time refusal.
		p.findViewById(R.id.EditText04).performClick();
		pickTime(8, 0);
		p.findViewById(R.id.Button01).performClick();
		assertEquals("指定开始时间必须同时指定结束时间", ShadowToast.getTextOfLatestToast());

		p.findViewById(R.id.EditText05).performClick();
		pickTime(11, 0);
		p.findViewById(R.id.Button01).performClick();
		assertEquals("请在地图上标注工作地", ShadowToast.getTextOfLatestToast());

		// The point is set directly, leaving city and zone as the only gap.
		p.lat = "30.0";
		p.lon = "120.0";
		p.findViewById(R.id.Button01).performClick();
		assertEquals("请选择工作城市和区", ShadowToast.getTextOfLatestToast());

		p.findViewById(R.id.zone).performClick();
		assertEquals("请先选择市", ShadowToast.getTextOfLatestToast());
		// Without a city the zone picker is refused and starts no activity.
		assertTrue(shadowOf(p).getNextStartedActivity() == null);
		waitFor(() -> true);
		assertFalse(p.isFinishing());
		// No attempt in this test reached the store.
		assertTrue(server.store.jobs.isEmpty());
	}

	@Test
	public void dailyLimitAndNoServerKeepTheForm() {
		int limit = JobService.dailyLimit;
		// The limit is static, so it is restored in finally to keep other tests unaffected.
		JobService.dailyLimit = 1;
		try {
			// One job already published today plus a limit of 1 makes the form's save exceed the
			// limit.
			server.call("jobService/publish.do", "etpid", "" + etp.id, "title", "早班");
			JobPublicActivity p = openForm();
			fillTexts(p);
			p.type.setTag("1");
			p.sort.setTag("1");
			p.findViewById(R.id.button2).performClick();
			confirm(ShadowAlertDialog.getLatestAlertDialog());
			p.lat = "30.0";
			p.lon = "120.0";
			// City and zone are passed as name,id strings.
			JobPublicActivity.setCity("北京市,1");
			JobPublicActivity.setZone("海淀区,104");
			((CheckBox) p.findViewById(R.id.checkBox1)).setChecked(true);
			p.findViewById(R.id.Button01).performClick();
			waitFor(() -> "超出今日最大发布数量".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(p.isFinishing());
			assertEquals(1, server.store.jobs.size());

			// The form stays open after a network failure too, so the filled fields are kept.
			server.stop();
			p.findViewById(R.id.Button01).performClick();
			waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(p.isFinishing());
		} finally {
			JobService.dailyLimit = limit;
		}
	}
}
