/*
 * Drives the four-screen company registration against the test server, and checks that each screen
 * refuses bad input with a toast before handing over to the next. The helpers type into fields,
 * press the shared "next" button and build the next screen from the intent that was started, so
 * each step receives exactly what the previous one sent. The first test then repeats the last step
 * to see a duplicate refused, and logs in with the new account. The second test shows that a
 * failed code request leaves the form editable.
 */
package com.quateza.reg.etp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.load.LoginActivity;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaDB;
import com.quateza.server.Store;
import com.quateza.utils.Init;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestCase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks "next" and returns the toast, or null when the step moved on. */
	private static String next(Activity a) {
		// Clearing first means a null result can only mean this click raised no toast.
		ShadowToast.reset();
		a.findViewById(R.id.button3).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static <T extends Activity> T following(Activity a, Class<T> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Besides checking the target class, the previous screen must be finishing as well.
		assertEquals(c.getName(), i.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Building from the very intent that was started passes on any extras it carries.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void fourStepsRefuseBadInputAndEndInAnAccountThatLogsIn() throws Exception {
		// The registration statics are emptied so that values left by other tests cannot prefill
		// or skew the steps.
		Init.phone = "";
		Init.name = "";
		Init.psw = "";
		Init.token = "";
		startMain();
		RegStep1Etp s1 = Robolectric.buildActivity(RegStep1Etp.class).setup().get();
		// Ten digits is refused, while the eleven-digit number below is accepted.
		type(s1, R.id.editText1, "1380000000");
		assertEquals("请输入正确的手机号", next(s1));
		type(s1, R.id.editText1, "13800000009");
		s1.findViewById(R.id.code).performClick();
		waitFor(() -> server.store.codes.containsKey("13800000009"));
		waitFor(() -> ((TextView) s1.findViewById(R.id.code)).getText().toString().endsWith("秒后重试"));
		assertFalse(s1.findViewById(R.id.code).isEnabled());
		String code = server.store.codes.get("13800000009");
		// Picks whichever of two six-digit values differs from the issued code, so the entry is
		// wrong whatever code the server sent.
		type(s1, R.id.EditText01, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", next(s1));
		type(s1, R.id.EditText01, code);
		assertEquals(null, next(s1));
		RegStep2Etp s2 = following(s1, RegStep2Etp.class);

		// Three characters is rejected as too short, while the six-character name after it is
		// accepted.
		type(s2, R.id.editText1, "一号公");
		assertEquals("企业名称太短了吧", next(s2));
		type(s2, R.id.editText1, "杭州一号公司");
		assertEquals(null, next(s2));
		RegStep3Etp s3 = following(s2, RegStep3Etp.class);

		type(s3, R.id.editText1, "123456");
		type(s3, R.id.editText2, "123457");
		assertEquals("两次输入密码不一致", next(s3));
		type(s3, R.id.editText2, "123456");
		assertEquals(null, next(s3));
		RegStep4Etp s4 = following(s3, RegStep4Etp.class);
		assertEquals("13800000009", ((TextView) s4.findViewById(R.id.textView1)).getText().toString());
		assertEquals("杭州一号公司", ((TextView) s4.findViewById(R.id.textView2)).getText().toString());
		next(s4);
		waitFor(s4::isFinishing);
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
		Store.User u = server.store.userByPhone("13800000009");
		assertEquals(Store.User.ETP, u.kind);
		assertEquals("杭州一号公司", u.name);

		// This screen is built with no intent, yet the server answers that the phone is taken, so
		// it resubmits data left over from the finished registration; it must stay open after the
		// refusal.
		RegStep4Etp again = Robolectric.buildActivity(RegStep4Etp.class).setup().get();
		next(again);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该手机号已被注册", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText1, "13800000009");
		type(login, R.id.editText2, "123456");
		login.findViewById(R.id.button1).performClick();
		waitFor(login::isFinishing);
		// A successful login stores the server's user id in row 1 of the local Config table.
		assertEquals(u.id, (int) QuatezaDB.create(login, "job.db").findById(1, Config.class).getUserid());
	}

	@Test
	public void aFailedCodeRequestLetsThePhoneBeChangedAndAskedAgain() {
		// With the server down the code request fails, and both the phone field and the code
		// button must end up enabled again.
		server.stop();
		RegStep1Etp s1 = Robolectric.buildActivity(RegStep1Etp.class).setup().get();
		type(s1, R.id.editText1, "13800000009");
		s1.findViewById(R.id.code).performClick();
		waitFor(() -> "验证码获取失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(s1.findViewById(R.id.editText1).isEnabled());
		assertTrue(s1.findViewById(R.id.code).isEnabled());
	}
}
