/*
 * Checks the feedback screen opened from the main screen's suggest button. Empty text is refused,
 * while filled text is sent and closes the screen. The default type is a suggestion, and
 * RadioButton01 switches it to a complaint. The server keeps both entries in the order sent, with
 * user id, type and content.
 */
package com.quateza.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.server.Store;
import com.quateza.utils.MainEtpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SuggestActivityTest extends AppTestCase {

	/**
	 * Clicks suggest and builds SuggestActivity from the intent the main screen started, so each
	 * call gives a fresh screen.
	 */
	private SuggestActivity open(MainEtpActivity m) {
		m.findViewById(R.id.suggest).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		return Robolectric.buildActivity(SuggestActivity.class, i).setup().get();
	}

	@Test
	public void refusedWhenEmptySentAsSuggestionOrComplaint() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000003", "青禾花店", "123456");
		loginAs(etp);
		MainEtpActivity m = startMain();
		m.findViewById(R.id.tab4).performClick();

		SuggestActivity a = open(m);
		a.findViewById(R.id.save).performClick();
		assertEquals("请输入您的建议或投诉", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.content)).setText("希望能按区域筛选报名者");
		a.findViewById(R.id.save).performClick();
		// Sending is asynchronous, so the test waits for the screen to finish before reading the
		// toast.
		waitFor(a::isFinishing);
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());

		SuggestActivity b = open(m);
		b.findViewById(R.id.RadioButton01).performClick();
		((EditText) b.findViewById(R.id.content)).setText("有求职者爽约");
		b.findViewById(R.id.save).performClick();
		waitFor(b::isFinishing);

		assertEquals(2, server.store.suggests.size());
		Store.Suggest s = server.store.suggests.get(0);
		// The first entry, sent without touching the radio buttons, has type 0, and the complaint
		// sent with RadioButton01 has type 1.
		assertEquals("0", s.type);
		assertEquals(etp.id, s.userid);
		assertEquals("希望能按区域筛选报名者", s.content);
		assertEquals("1", server.store.suggests.get(1).type);
		assertEquals("有求职者爽约", server.store.suggests.get(1).content);
	}
}
