/*
 * Drives the start-up activity against the test server. A normal start installs job.db, fills the
 * shared catalogue in Init and hands over to the main screen. Without a server, it shows a toast
 * and finishes. A second start leaves the database file as it was and applies the saved theme.
 * Loading completes asynchronously, so the checks poll with waitFor instead of asserting straight
 * after setup.
 */
package com.quateza.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaDB;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoadActivityTest extends AppTestCase {

	@Test
	public void startLoadsCatalogueAndOpensMainScreen() {
		LoadActivity a = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("job.db").exists());
		// A one-element array lets the lambda keep the intent it found, because a plain local
		// cannot be assigned from inside a lambda.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(MainEtpActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Init's catalogue arrays have the same sizes as the server's store, which shows that
		// every job type and every sort arrived.
		assertEquals(server.store.jobTypes.size(), Init.jobType.length());
		assertEquals(server.store.sorts.size(), Init.sort.length());
		assertNotNull(Init.HotJobs);
		assertNotNull(Init.Home_Top_Ads);
	}

	@Test
	public void noServerToastsAndFinishes() {
		// Stopping the server first makes the catalogue request fail.
		server.stop();
		LoadActivity a = Robolectric.buildActivity(LoadActivity.class).setup().get();
		waitFor(a::isFinishing);
		assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondStartKeepsDatabaseAndAppliesSavedTheme() {
		Robolectric.buildActivity(LoadActivity.class).setup();
		File db = RuntimeEnvironment.getApplication().getDatabasePath("job.db");
		QuatezaDB qdb = QuatezaDB.create(RuntimeEnvironment.getApplication(), "job.db");
		Config c = qdb.findById(1, Config.class);
		c.setTheme(6);
		qdb.update(c);
		// The length is taken after the theme update and compared after the second start, as a
		// rough check that the file was not rewritten or replaced.
		long size = db.length();
		Robolectric.buildActivity(LoadActivity.class).setup();
		// Theme 6 is applied as the red style, while the stored value stays 6.
		assertEquals(R.style.Quateza_Theme_Red, Init.theme);
		assertEquals(6, qdb.findById(1, Config.class).getTheme());
		assertEquals(size, db.length());
		assertFalse(Init.theme == R.style.Quateza_Theme_Blue);
	}
}
