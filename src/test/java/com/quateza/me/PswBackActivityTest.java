/*
 * Walks through password recovery for a company account. Requesting a code locks the phone field.
 * A wrong code is refused, and the right one, read from the server's store, opens the reset screen
 * with Init.phone set. The reset screen refuses mismatched passwords, then changes the server
 * password so that only the new one logs in. Finally, a reset for a phone the server does not know
 * fails and keeps the screen open.
 */
package com.quateza.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.server.Store;
import com.quateza.utils.Init;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PswBackActivityTest extends AppTestCase {

	@Test
	public void wrongCodeRefusedRightCodeLeadsToResetAndNewPasswordLogsIn() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "杭州一号公司", "123456");
		startMain();
		PswBackActivity a = Robolectric.buildActivity(PswBackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.phone)).setText("13800000001");
		a.findViewById(R.id.getCode).performClick();
		waitFor(() -> "验证码已经发送至您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.findViewById(R.id.phone).isEnabled());
		String code = server.store.codes.get("13800000001");
		((EditText) a.findViewById(R.id.code)).setText(code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.save).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.code)).setText(code);
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());
		// The verified phone reaches the reset screen through Init.phone.
		assertEquals("13800000001", Init.phone);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PswResetActivity.class.getName(), i.getComponent().getClassName());

		PswResetActivity r = Robolectric.buildActivity(PswResetActivity.class, i).setup().get();
		((EditText) r.findViewById(R.id.name)).setText("abcdef");
		((EditText) r.findViewById(R.id.code)).setText("abcdeg");
		r.findViewById(R.id.save).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.code)).setText("abcdef");
		r.findViewById(R.id.save).performClick();
		waitFor(r::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// The old password now gets an empty JSON array back, while the new one returns the record
		// carrying this user's id.
		assertEquals("[]", server.call("userService/Login.do", "username", "13800000001", "psw", "123456", "version", "etp"));
		assertTrue(server.call("userService/Login.do", "username", "13800000001", "psw", "abcdef", "version", "etp")
				.contains("\"id\":" + etp.id));

		// Setting Init.phone directly, without an intent, points the reset at a number that has no
		// account.
		Init.phone = "13900000000";
		PswResetActivity unknown = Robolectric.buildActivity(PswResetActivity.class).setup().get();
		((EditText) unknown.findViewById(R.id.name)).setText("abcdef");
		((EditText) unknown.findViewById(R.id.code)).setText("abcdef");
		unknown.findViewById(R.id.save).performClick();
		waitFor(() -> "密码重置失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.isFinishing());
	}
}
