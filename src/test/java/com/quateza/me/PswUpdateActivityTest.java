/*
 * Tests a logged-in company changing its password. Mismatched new passwords and a wrong old
 * password are refused and leave the stored password alone, while the right old password updates
 * it on the server. Opening the screen while logged out closes it and starts the login screen from
 * the main activity.
 */
package com.quateza.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.load.LoginActivity;
import com.quateza.server.Store;
import com.quateza.utils.MainEtpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PswUpdateActivityTest extends AppTestCase {

	/**
	 * Fills the old, new and repeated password, clears toasts and waits for the toast this click
	 * produces, so each assertion reads the answer to its own attempt.
	 */
	private static void save(PswUpdateActivity a, String old, String psw, String again) {
		((EditText) a.findViewById(R.id.psw1)).setText(old);
		((EditText) a.findViewById(R.id.psw2)).setText(psw);
		((EditText) a.findViewById(R.id.psw3)).setText(again);
		ShadowToast.reset();
		a.findViewById(R.id.save).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void wrongOldPasswordRefusedRightOneChangesIt() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "杭州一号公司", "123456");
		loginAs(etp);
		startMain();
		PswUpdateActivity a = Robolectric.buildActivity(PswUpdateActivity.class).setup().get();
		save(a, "123456", "abcdef", "abcdeg");
		// The mismatch is reported even with the right old password, so the repeat is checked
		// before the old password is.
		assertEquals("两次输入新密码不一致", ShadowToast.getTextOfLatestToast());
		save(a, "000000", "abcdef", "abcdef");
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Both refused attempts left the server's password unchanged.
		assertEquals("123456", etp.psw);
		save(a, "123456", "abcdef", "abcdef");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", etp.psw);
	}

	@Test
	public void loggedOutClosesAndOpensLogin() throws Exception {
		MainEtpActivity m = startMain();
		PswUpdateActivity a = Robolectric.buildActivity(PswUpdateActivity.class).setup().get();
		assertTrue(a.isFinishing());
		// The login start is recorded on the main activity's shadow, not on a's.
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
