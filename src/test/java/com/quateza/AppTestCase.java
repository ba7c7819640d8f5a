package com.quateza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quateza.jobEtp.R;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaDB;
import com.quateza.server.JobServer;
import com.quateza.server.Store;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Base of the app's tests: starts the backend stand-in on a free port, points Init.ip at it and
 * resets the static state the screens share. At the end it stops the work the screens left
 * running: a post to the main looper that lands after a test runs in the next test's setup,
 * before Robolectric has made its ActivityThread, and fails that test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected JobServer server;
	private final List<Activity> screens = new ArrayList<Activity>();

	@Before
	public void startServer() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
				screens.add(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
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
	public void stopServer() throws InterruptedException {
		server.stop();
		MainEtpActivity.timer.cancel();
		for (Activity a : screens) {
			if (!a.isDestroyed()) {
				ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
			}
		}
		// The HTTP and picture threads, and the screens' delayed steps (Thread-n), end soon once
		// the server is down.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Quateza") || t.getName().startsWith("Thread-")) {
				t.join(10000);
			}
		}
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

	/** The first Button under the view whose text is the given one, or null. */
	public static Button findButton(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Taps the item of the latest ActionSheet that shows the text and lets its callbacks run. */
	public static void clickSheetItem(String text) {
		Button b = findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (b == null) {
			throw new AssertionError("no sheet item " + text);
		}
		b.performClick();
		waitFor(() -> true);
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

	/** Saves the user in Config row 1 as LoginActivity does after a successful login. */
	public static void loginAs(Store.User u) throws Exception {
		installDb();
		QuatezaDB db = QuatezaDB.create(RuntimeEnvironment.getApplication(), "job.db");
		Config c = db.findById(1, Config.class);
		c.setUserid(u.id);
		c.setUsername(u.phone);
		c.setName(u.name);
		db.update(c);
	}

	/** Opens the main screen (installing job.db when missing) and waits for its job tab. */
	public static MainEtpActivity startMain() throws Exception {
		if (!RuntimeEnvironment.getApplication().getDatabasePath("job.db").exists()) {
			installDb();
		}
		MainEtpActivity m = Robolectric.buildActivity(MainEtpActivity.class).setup().get();
		waitFor(() -> MainEtpActivity.mother.getChildCount() == 0
				|| !"loading".equals(String.valueOf(MainEtpActivity.mother.getChildAt(0).getTag())));
		return m;
	}

	/** A small PNG of one colour (0xRRGGBB), for pictures the tests upload. */
	public static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + w * 3];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			byte[] ihdr = new byte[13];
			int2(ihdr, 0, w);
			int2(ihdr, 4, h);
			ihdr[8] = 8; // bit depth
			ihdr[9] = 2; // truecolour
			chunk(out, "IHDR", ihdr);
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void int2(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] len = new byte[4];
		int2(len, 0, data.length);
		out.write(len);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		int2(c, 0, (int) crc.getValue());
		out.write(c);
	}
}
