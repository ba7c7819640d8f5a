/*
 * Exercises the company main screen through its static job list container. It covers the
 * logged-out prompts, the company's own job list with its reload and city buttons, and the retry
 * image shown when loading fails. It also covers forced logout, key handling, and a job list that
 * arrives after the user has switched tabs. Jobs are created by calling the test server's publish
 * endpoint directly, and the screen reads them back through its normal requests.
 */
package com.quateza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.job.JobActivity;
import com.quateza.jobEtp.R;
import com.quateza.load.LoginActivity;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaDB;
import com.quateza.reg.etp.RegStep1Etp;
import com.quateza.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainEtpActivityTest extends AppTestCase {

	private String nextStarted(MainEtpActivity m) {
		return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
	}

	private void publish(Store.User etp, String title) {
		// Publishing must answer the plain text success for the test's setup to count.
		assertEquals("success", server.call("jobService/publish.do", "etpid", etp.id + "", "title", title,
				"salary", "100元/天", "addr", "西湖区"));
	}

	@Test
	public void loggedOutJobTabOffersLoginAndRegister() throws Exception {
		MainEtpActivity m = startMain();
		// Without a login the add button is hidden and the job tab icon is shown pressed.
		assertEquals(View.INVISIBLE, m.add.getVisibility());
		assertEquals(R.drawable.job_press, shadowOf(m.img2.getDrawable()).getCreatedFromResId());
		// The single logged-out row carries both a login button and a register button.
		View item = MainEtpActivity.mother.getChildAt(0);
		item.findViewById(R.id.button1).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(m));
		item.findViewById(R.id.Button01).performClick();
		assertEquals(RegStep1Etp.class.getName(), nextStarted(m));
	}

	@Test
	public void jobTabListsOwnJobsSearchReloadsAndCityOpensChoice() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "杭州一号公司", "123456");
		Store.User other = server.store.addUser(Store.User.ETP, "13800000002", "杭州二号公司", "123456");
		publish(etp, "促销员");
		publish(other, "家教");
		// del.do is called on job 1, and its view count is set to 7, before the list loads.
		server.call("jobService/del.do", "jobid", "1");
		server.store.job(1).scan = 7;
		loginAs(etp);
		MainEtpActivity m = startMain();
		// Only the logged-in company's job is listed; the other company's job is left out.
		assertEquals(1, MainEtpActivity.mother.getChildCount());
		View row = MainEtpActivity.mother.getChildAt(0);
		assertEquals("促销员", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("杭州一号公司", ((TextView) row.findViewById(R.id.TextView03)).getText().toString());
		assertEquals("浏览7次", ((TextView) row.findViewById(R.id.TextView04)).getText().toString());
		// This label shows for job 1, on which del.do was called, and stays hidden for the job
		// published later.
		assertEquals(View.VISIBLE, row.findViewById(R.id.textView1).getVisibility());
		row.performClick();
		assertEquals(JobActivity.class.getName(), nextStarted(m));
		// Opening a job leaves its id, and a flag value of "1", in the Init statics.
		assertEquals("1", Init.jobid);
		assertEquals("1", Init.full);

		publish(etp, "服务员");
		m.findViewById(R.id.textView3).performClick();
		waitFor(() -> MainEtpActivity.mother.getChildCount() == 2);
		View first = MainEtpActivity.mother.getChildAt(0);
		// After the reload the newest job comes first.
		assertEquals("服务员", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.textView1).getVisibility());

		m.findViewById(R.id.textView2).performClick();
		assertEquals(CityActivity.class.getName(), nextStarted(m));
	}

	@Test
	public void jobTabLoadFailureShowsRetryImage() throws Exception {
		loginAs(server.store.addUser(Store.User.ETP, "13800000001", "杭州一号公司", "123456"));
		server.stop();
		startMain();
		assertEquals(1, MainEtpActivity.mother.getChildCount());
		View img = MainEtpActivity.mother.getChildAt(0);
		// The view's tag tracks the load state: clicking the failure image switches it to loading
		// and, with the server still down, back to fail.
		assertEquals("fail", img.getTag());
		img.performClick();
		assertEquals("loading", img.getTag());
		waitFor(() -> "fail".equals(img.getTag()));
	}

	@Test
	public void forcedLogoutClearsConfigAndTellsUser() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "杭州一号公司", "123456");
		loginAs(etp);
		MainEtpActivity m = startMain();
		// logout is called statically with no argument; it clears the stored identity and shows a
		// dialog whose confirm button closes the screen.
		MainEtpActivity.logout();
		Config c = QuatezaDB.create(m, "job.db").findById(1, Config.class);
		assertEquals(0, (int) c.getUserid());
		assertEquals("", c.getUsername());
		assertEquals("", c.getName());
		assertEquals(AppUtils.NOT_LOGIN, AppUtils.getUserid());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统提示", shadowOf(d).getTitle().toString());
		assertEquals("您的账号已经在其他设备登录", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(m::isFinishing);
	}

	@Test
	public void keysOtherThanBackGoOnToTheSystem() throws Exception {
		MainEtpActivity m = startMain();
		// Returning false hands the volume key on to the system, while Back is consumed.
		assertFalse(m.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void aJobListArrivingAfterTheMeTabOpenedLeavesTheMeTab() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "杭州一号公司", "123456");
		publish(etp, "促销员");
		loginAs(etp);
		MainEtpActivity m = startMain();
		m.findViewById(R.id.tab4).performClick();
		// The job list is requested only after the me tab is already showing.
		m.loadTab2(new ImageView(m));
		// Once no thread named QuatezaHttp is alive, the request has completed; the always-true
		// wait follows before checking that the late result did not replace the me view.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "QuatezaHttp".equals(t.getName())));
		waitFor(() -> true);
		assertEquals(1, MainEtpActivity.mother.getChildCount());
		assertSame(MainEtpActivity.me, MainEtpActivity.mother.getChildAt(0));
	}
}
