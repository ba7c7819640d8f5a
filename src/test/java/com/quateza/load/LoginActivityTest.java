/*
 * Exercises the login screen. Empty and wrong credentials are refused with a toast. A correct
 * login stores the user in Config row 1, registers the push account, and makes the main screen
 * show its add button and the user's jobs. The forgot-password and register buttons open their
 * screens, and a stopped server reports a network failure. Each attempt goes through submit, so
 * every assertion reads the toast produced by its own click.
 */
package com.quateza.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.me.PswBackActivity;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaDB;
import com.quateza.reg.etp.RegStep1Etp;
import com.quateza.server.Store;
import com.quateza.utils.MainEtpActivity;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	/**
	 * Fills both fields, clicks login and blocks until a toast appears. ShadowToast is reset
	 * first; without that, the previous attempt's toast would satisfy the wait at once and the
	 * next assertion could read a stale message.
	 */
	private static void submit(LoginActivity a, String user, String psw) {
		((EditText) a.findViewById(R.id.editText1)).setText(user);
		((EditText) a.findViewById(R.id.editText2)).setText(psw);
		ShadowToast.reset();
		a.findViewById(R.id.button1).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void loginRefusesEmptyAndWrongThenSavesUserAndListsJobs() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "杭州一号公司", "123456");
		// One job is published for this company before the main screen opens, so after login the
		// list holds exactly that job.
		server.call("jobService/publish.do", "etpid", etp.id + "", "title", "促销员");
		MainEtpActivity m = startMain();
		// While nobody is logged in, the first row of the main list carries a button that starts
		// the login screen; the intent it starts is reused to build LoginActivity.
		MainEtpActivity.mother.getChildAt(0).findViewById(R.id.button1).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();

		submit(a, "13800000001", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		submit(a, "13800000001", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the screen open.
		assertFalse(a.isFinishing());

		submit(a, "13800000001", "123456");
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		Config c = QuatezaDB.create(a, "job.db").findById(1, Config.class);
		// After login, Config row 1 holds the company's id, login name and display name.
		assertEquals(etp.id, (int) c.getUserid());
		assertEquals("13800000001", c.getUsername());
		assertEquals("杭州一号公司", c.getName());
		assertEquals("13800000001", XGPushManager.getRegisteredAccount());
		assertEquals(View.VISIBLE, m.add.getVisibility());
		// The job list reloads asynchronously after login, so the test waits until the first row
		// has a title view before counting rows.
		waitFor(() -> MainEtpActivity.mother.getChildAt(0).findViewById(R.id.title) != null);
		assertEquals(1, MainEtpActivity.mother.getChildCount());
		assertEquals("促销员", ((TextView) MainEtpActivity.mother.getChildAt(0).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void forgetAndRegisterButtonsOpenTheirScreensAndNoServerToasts() throws Exception {
		startMain();
		// Built without an intent, unlike the first test.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.button2).performClick();
		assertEquals(PswBackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.reg).performClick();
		assertEquals(RegStep1Etp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The server stops only after both navigation buttons are checked, so the login attempt
		// that follows is the only call that fails.
		server.stop();
		submit(a, "13800000001", "123456");
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// A network failure keeps the login screen open.
		assertFalse(a.isFinishing());
	}
}
