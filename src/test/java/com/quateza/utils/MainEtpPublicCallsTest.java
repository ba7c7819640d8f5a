/*
 * Covers the main screen's public entry points: reload on the home tab, reload when the server is
 * gone, and the static token upload. The reload test publishes two jobs with different date spans.
 * It checks the six resulting rows: an advert carousel, a hot header, both jobs, a long-term
 * header and the one job listed there.
 */
package com.quateza.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quateza.AppTestCase;
import com.quateza.job.JobActivity;
import com.quateza.jobEtp.R;
import com.quateza.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainEtpPublicCallsTest extends AppTestCase {

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void reloadBuildsCarouselHotAndLongTermJobs() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13900000001", "好公司", "pw");
		// The company's head picture is uploaded to the server so that the advert has a real
		// address to open.
		etp.head = server.saveFile("logo.png", java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/logo.png")));
		server.call("jobService/publish.do", "etpid", etp.id + "", "title", "超市促销", "salary", "100",
				"addr", "文三路", "workdate", "2025-01-01", "workdate2", "2025-01-02");
		server.call("jobService/publish.do", "etpid", etp.id + "", "title", "暑期助教", "salary", "80",
				"addr", "天目山路", "workdate", "2025-06-01", "workdate2", "2025-08-31");
		// The first job gets five views and is expected first among the hot jobs.
		server.store.jobs.get(0).scan = 5;
		MainEtpActivity m = startMain();
		// Setting tabid to 1 selects the home tab's content for the reload.
		MainEtpActivity.tabid = 1;
		m.reload();
		ViewGroup mother = MainEtpActivity.mother;
		waitFor(() -> mother.getChildCount() == 6);
		assertEquals(2, Init.Home_Top_Ads.length());
		assertEquals("热门职位", ((TextView) mother.getChildAt(1).findViewById(R.id.textView1)).getText().toString());
		// The header line uses the blue theme colour, since 0x0073c4 is rgb(0, 115, 196).
		assertEquals(Color.rgb(0, 115, 196),
				((ColorDrawable) mother.getChildAt(1).findViewById(R.id.line).getBackground()).getColor());
		assertEquals("超市促销", title(mother.getChildAt(2)));
		assertEquals("暑期助教", title(mother.getChildAt(3)));
		assertEquals("长期招聘", ((TextView) mother.getChildAt(4).findViewById(R.id.textView1)).getText().toString());
		// Only the job spanning June to August appears under long-term; the two-day job does not.
		assertEquals("暑期助教", title(mother.getChildAt(5)));
		assertEquals(View.GONE, mother.getChildAt(2).findViewById(R.id.textView1).getVisibility());
		assertEquals(View.GONE, mother.getChildAt(5).findViewById(R.id.textView1).getVisibility());
		assertEquals("好公司", ((TextView) mother.getChildAt(5).findViewById(R.id.TextView03)).getText().toString());
		mother.getChildAt(5).performClick();
		assertEquals(JobActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// Opening the long-term row sets Init.jobid to the second job's id and Init.etpid to its
		// company's id.
		assertEquals("2", Init.jobid);
		assertEquals(etp.id + "", Init.etpid);

		View ads = mother.getChildAt(0);
		ViewGroup carousel = (ViewGroup) ((ViewGroup) ads.findViewById(R.id.mother)).getChildAt(0);
		ViewFlipper flipper = (ViewFlipper) carousel.getChildAt(0);
		// one advert a hot job: its company's logo, linking to the picture
		assertEquals(2, flipper.getChildCount());
		// button2 steps the flipper forward and button1 steps it back.
		ads.findViewById(R.id.button2).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		ads.findViewById(R.id.button1).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		flipper.getCurrentView().performClick();
		Intent view = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(etp.head, view.getDataString());
	}

	@Test
	public void reloadWithoutServerToastsAndCloses() throws Exception {
		MainEtpActivity m = startMain();
		server.stop();
		m.reload();
		// A failed reload shows a network error toast and finishes the screen.
		waitFor(m::isFinishing);
		assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateTookenSendsTokenOfLoggedInCompany() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13900000001", "好公司", "pw");
		loginAs(etp);
		startMain();
		MainEtpActivity.updateTooken("device-token-7");
		// The server stores the token against the logged-in company, which is checked on the user
		// record itself.
		waitFor(() -> "device-token-7".equals(etp.token));
	}
}
