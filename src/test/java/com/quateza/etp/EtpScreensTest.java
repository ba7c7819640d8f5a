/*
 * Drives the company's me-tab screens end to end against the test server. The first openRow call
 * in a test creates a company account, logs it in and switches the main activity to the me tab.
 * Every openRow call then taps a row and builds the screen that the tap started. The profile and
 * location tests check the refusal toast before input, then the saved fields after input. The
 * photo test writes a PNG file and returns it as the pick result. It then checks the upload, the
 * picture on a freshly opened screen, and the failure path once the server is stopped.
 */
package com.quateza.etp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quateza.AppTestCase;
import com.quateza.job.JobPublicActivity;
import com.quateza.jobEtp.R;
import com.quateza.server.Store;
import com.quateza.utils.MainEtpActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The company's screens of the me tab: profile text, location, photos. */
public class EtpScreensTest extends AppTestCase {

	/**
	 * The company account that openRow creates. After a save, the tests read its profile, img1 and
	 * img2 fields, so the assertions rely on the store updating this same object.
	 */
	private Store.User etp;
	private MainEtpActivity main;

	/** Logs a company in, opens the me tab, taps the row and opens the screen it starts. */
	private <T extends Activity> T openRow(int row, Class<T> screen) throws Exception {
		// Only the first call in a test creates the user and opens the tab. Later calls reuse
		// main, which is how the photo test opens the photo screen three times from one tab.
		if (main == null) {
			etp = server.store.addUser(Store.User.ETP, "13800000002", "晨曦书店", "123456");
			loginAs(etp);
			main = startMain();
			main.findViewById(R.id.tab4).performClick();
		}
		main.findViewById(row).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is followed by one
		// read. If the tap started nothing, getComponent throws NullPointerException.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Building from the captured intent hands the screen whatever extras the row put in. setup
		// runs create, start and resume.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	@Test
	public void profileRefusedWhenEmptySavedWhenFilled() throws Exception {
		EtpProfileActivity a = openRow(R.id.profile, EtpProfileActivity.class);
		// Saving with the field empty must show the toast and leave the stored profile null. This
		// proves the check happens before any request.
		a.findViewById(R.id.button3).performClick();
		assertEquals("请输入企业简介", ShadowToast.getTextOfLatestToast());
		assertNull(etp.profile);
		((EditText) a.findViewById(R.id.editText1)).setText("本店经营各类图书，周末需要理货员。");
		a.findViewById(R.id.button3).performClick();
		// The save is asynchronous, so the toast and the stored text are only asserted once the
		// screen has finished itself.
		waitFor(a::isFinishing);
		assertEquals("企业简介保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("本店经营各类图书，周末需要理货员。", etp.profile);
	}

	@Test
	public void locationNeedsATapAndGoesToPublishWhenOpenedFromThere() throws Exception {
		EtpLocationActivity a = openRow(R.id.location, EtpLocationActivity.class);
		a.findViewById(R.id.button3).performClick();
		assertEquals("请在地图上标准位置", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// An always-true condition only gives already-posted work a chance to run before the map
		// is tapped.
		waitFor(() -> true);
		a.findViewById(R.id.bmapView).performClick();
		// The tap stores the point on the activity as strings. Saving after the tap finishes the
		// screen, while saving before it kept the screen open.
		assertEquals("30.0", a.lat);
		assertEquals("120.0", a.lon);
		a.findViewById(R.id.button3).performClick();
		assertTrue(a.isFinishing());
		assertEquals("企业位置保存成功", ShadowToast.getTextOfLatestToast());

		// Opened from the publish form, the location screen writes the saved point back into that
		// form's lat and lon fields.
		JobPublicActivity publish = Robolectric.buildActivity(JobPublicActivity.class).setup().get();
		publish.findViewById(R.id.map).performClick();
		Intent i = shadowOf(publish).getNextStartedActivity();
		ActivityController<EtpLocationActivity> c = Robolectric.buildActivity(EtpLocationActivity.class, i).setup();
		EtpLocationActivity b = c.get();
		waitFor(() -> true);
		View map = b.findViewById(R.id.bmapView);
		map.performClick();
		b.findViewById(R.id.button3).performClick();
		assertEquals("30.0", publish.lat);
		assertEquals("120.0", publish.lon);
		// the closed screen's map is destroyed and holds it no more
		c.pause().stop().destroy();
		// lat is cleared before the click, so any write by the destroyed screen's map would show
		// up as a non-null value.
		b.lat = null;
		map.performClick();
		assertNull(b.lat);
	}

	/**
	 * Returns the colour of the middle pixel, or 0 when the ImageView holds no BitmapDrawable. For
	 * an 80 by 60 bitmap it reads pixel (40, 30). The value 0 has alpha 0, so near rejects it.
	 */
	private static int centre(ImageView v) {
		Drawable d = v.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		return ((BitmapDrawable) d).getBitmap().getPixel(((BitmapDrawable) d).getBitmap().getWidth() / 2, ((BitmapDrawable) d).getBitmap().getHeight() / 2);
	}

	/** The same colour but for the JPEG's rounding. */
	private static boolean near(int a, int b) {
		// Only b, the observed pixel, must be fully opaque. Each channel may differ by at most 3:
		// for the orange red of 252, a read-back of 249 passes and 248 fails.
		return Color.alpha(b) == 255 && Math.abs(Color.red(a) - Color.red(b)) < 4
				&& Math.abs(Color.green(a) - Color.green(b)) < 4 && Math.abs(Color.blue(a) - Color.blue(b)) < 4;
	}

	@Test
	public void photoPickedIntoItsSlotIsUploadedAndShownOnNextOpen() throws Exception {
		EtpPhoto a = openRow(R.id.photo, EtpPhoto.class);
		// the empty slots keep their picture once the load and its image threads are done
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A further 300 ms of wall-clock time lets late image work finish, so it cannot replace
		// the picked picture after the tap.
		long settled = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > settled);
		a.findViewById(R.id.img2).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(a.getCacheDir(), "shop.png");
		// The bytes go into a cache file, so a file Uri can be returned as the pick result's data.
		Files.write(picture.toPath(), png(80, 60, 0xfc641b));
		// receiveResult answers the pick intent that was started for a result, with RESULT_OK, so
		// the screen goes on to upload the file.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		int orange = Color.rgb(0xfc, 0x64, 0x1b);
		assertTrue(near(orange, centre((ImageView) a.findViewById(R.id.img2))));
		// The stored address must begin with the server's file URL. img1 stays null because only
		// the second slot was picked.
		assertTrue(etp.img2.startsWith(server.fileUrl("")));
		assertNull(etp.img1);

		// A new instance loads the slots from the server. The uploaded picture reappears in slot
		// 2, and slot 1 keeps the add-image resource.
		EtpPhoto b = openRow(R.id.photo, EtpPhoto.class);
		ImageView img2 = (ImageView) b.findViewById(R.id.img2);
		waitFor(() -> near(orange, centre(img2)));
		assertEquals(R.drawable.addimg, shadowOf(((ImageView) b.findViewById(R.id.img1)).getDrawable()).getCreatedFromResId());

		// With the server stopped, the screen closes itself after showing the network failure
		// toast.
		server.stop();
		EtpPhoto c = openRow(R.id.photo, EtpPhoto.class);
		waitFor(c::isFinishing);
		assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
	}
}
