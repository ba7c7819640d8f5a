package com.quateza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quateza.jobEtp.R;
import com.quateza.server.JobServer;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: starts the backend stand-in on a free port, points Init.ip at it and
 * resets the static state the screens share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected JobServer server;

	@Before
	public void startServer() {
		server = JobServer.start(0);
		Init.ip = server.baseUrl();
		Init.theme = R.style.Quateza_Theme_Blue;
		Init.jobid = "";
		Init.etpid = "";
		Init.from = "";
		Init.HotJobs = null;
		Init.FullJobs = null;
		Init.Home_Top_Ads = null;
		MainEtpActivity.tabid = 2;
		MainEtpActivity.tabid2 = 1;
		MainEtpActivity.ctx = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (the HTTP callbacks come from other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Puts the bundled job.db where the app opens it, as LoadActivity does on a first start. */
	public static void installDb() throws Exception {
		File f = RuntimeEnvironment.getApplication().getDatabasePath("job.db");
		f.getParentFile().mkdirs();
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.job);
				FileOutputStream out = new FileOutputStream(f)) {
			in.transferTo(out);
		}
	}
}
