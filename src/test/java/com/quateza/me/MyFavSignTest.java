/*
 * Checks the seeker's favourites and sign-up lists. seed creates one company with two jobs, logs
 * in a seeker and opens the main screen. Each test then records favourites or sign-ups on the
 * server, and checkListOpensJob waits for the rows, checks titles and company name, and opens the
 * first row's job, which sets Init.etpid and Init.jobid. The last test points Init.ip at an
 * unreachable port so that the first load fails, then restores it and taps the placeholder row to
 * retry.
 */
package com.quateza.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.job.JobActivity;
import com.quateza.jobEtp.R;
import com.quateza.server.Store;
import com.quateza.utils.Init;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyFavSignTest extends AppTestCase {

	/**
	 * Set by seed and read by the tests and by checkListOpensJob.
	 */
	private Store.User seeker;
	private Store.User etp;

	private void seed() throws Exception {
		etp = server.store.addUser(Store.User.ETP, "13900000001", "好公司", "pw");
		seeker = server.store.addUser(Store.User.SEEKER, "13800000001", "李雷", "pw");
		// The later calls use job ids 1 and 2 for these two jobs, in this order.
		for (String t : new String[] { "超市促销", "周末家教" }) {
			server.call("jobService/publish.do", "etpid", etp.id + "", "title", t, "salary", "100",
					"addr", "西湖区文三路", "workdate", "2025-01-01", "workdate2", "2025-01-02");
		}
		loginAs(seeker);
		startMain();
	}

	/** Waits for the rows, checks their titles, and opens the first one. */
	private void checkListOpensJob(Activity a, String... titles) {
		LinearLayout mother = a.findViewById(R.id.mother);
		// Both conditions are needed: with one expected title, the placeholder row alone already
		// makes the count 1, so the title view of a real row is required too.
		waitFor(() -> mother.getChildCount() == titles.length
				&& mother.getChildAt(0).findViewById(R.id.title) != null);
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) mother.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		assertEquals("好公司", ((TextView) mother.getChildAt(0).findViewById(R.id.TextView03)).getText().toString());
		// In these lists, textView1 of the first row is hidden.
		assertEquals(View.GONE, mother.getChildAt(0).findViewById(R.id.textView1).getVisibility());
		mother.getChildAt(0).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(JobActivity.class.getName(), next.getComponent().getClassName());
		// Opening a row stores the company id in Init.etpid as a string.
		assertEquals(etp.id + "", Init.etpid);
	}

	@Test
	public void myFavListsFavouritesNewestFirst() throws Exception {
		seed();
		// Job 1 is added as a favourite, then job 2. The list shows newest first, so job 2, 周末家教,
		// is row 0 and is the one opened.
		server.call("jobService/favJobAdd.do", "userid", seeker.id + "", "jobid", "1");
		server.call("jobService/favJobAdd.do", "userid", seeker.id + "", "jobid", "2");
		checkListOpensJob(Robolectric.buildActivity(MyFav.class).setup().get(), "周末家教", "超市促销");
		assertEquals("2", Init.jobid);
	}

	@Test
	public void mySignListsSignUps() throws Exception {
		seed();
		server.call("signService/add.do", "userid", seeker.id + "", "jobid", "1");
		checkListOpensJob(Robolectric.buildActivity(MySign.class).setup().get(), "超市促销");
		assertEquals("1", Init.jobid);
	}

	@Test
	public void failedLoadRetriesOnTap() throws Exception {
		seed();
		server.call("jobService/favJobAdd.do", "userid", seeker.id + "", "jobid", "1");
		String ip = Init.ip;
		// Port 1 on localhost is expected to refuse the connection, so the first load fails and
		// the placeholder row gets the tag fail.
		Init.ip = "http://127.0.0.1:1/job/api/";
		MyFav a = Robolectric.buildActivity(MyFav.class).setup().get();
		View placeholder = ((LinearLayout) a.findViewById(R.id.mother)).getChildAt(0);
		waitFor(() -> "fail".equals(placeholder.getTag()));
		// Init.ip is restored before the tap so that the retry reaches the test server.
		Init.ip = ip;
		placeholder.performClick();
		checkListOpensJob(a, "超市促销");
	}
}
