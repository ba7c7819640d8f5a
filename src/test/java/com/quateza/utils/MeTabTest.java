/*
 * Tests the me tab of the company main screen, opened after logging in a fresh company account. It
 * covers the theme buttons and the login logo each one selects, and changing the logo through the
 * album, crop and upload chain of activity results. It also covers logout with confirmation, the
 * update check that opens the update screen and saves the downloaded package, and the tab a newly
 * built main screen starts on. The update test steers the server's reported version through a
 * system property and clears it in a finally block.
 */
package com.quateza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.load.LoginActivity;
import com.quateza.me.Update;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaDB;
import com.quateza.server.Store;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class MeTabTest extends AppTestCase {

	/**
	 * Set by openMeTab so that tests can check the server-side record of the account that is
	 * logged in.
	 */
	private Store.User etp;

	private MainEtpActivity openMeTab() throws Exception {
		etp = server.store.addUser(Store.User.ETP, "13800000001", "星光餐饮", "123456");
		loginAs(etp);
		MainEtpActivity m = startMain();
		m.findViewById(R.id.tab4).performClick();
		return m;
	}

	private static Config config() {
		// Reads row 1 of the local Config table, where the login and the chosen theme are kept.
		return QuatezaDB.create(RuntimeEnvironment.getApplication(), "job.db").findById(1, Config.class);
	}

	@Test
	public void eachThemeButtonSavesThemeAndNextLoginShowsItsLogo() throws Exception {
		MainEtpActivity m = openMeTab();
		int[] buttons = { R.id.blue, R.id.cyan, R.id.green, R.id.orange, R.id.pink, R.id.red };
		int[] styles = { R.style.Quateza_Theme_Blue, R.style.Quateza_Theme_Cyan, R.style.Quateza_Theme_Green,
				R.style.Quateza_Theme_Orange, R.style.Quateza_Theme_Pink, R.style.Quateza_Theme_Red };
		int[] logos = { R.drawable.logo, R.drawable.logo_cyan, R.drawable.logo_green, R.drawable.logo_orange,
				R.drawable.logo_pink, R.drawable.logo_red };
		int[] colours = { Color.rgb(0, 115, 196), Color.rgb(1, 162, 170), Color.rgb(46, 182, 36),
				Color.rgb(252, 100, 27), Color.rgb(251, 114, 119), Color.rgb(231, 0, 18) };
		// red first, so blue is a real change back
		for (int k = 5; k >= 0; k--) {
			m.findViewById(buttons[k]).performClick();
			// The buttons map to stored theme numbers 1 to 6 in blue-to-red order; for example
			// red, with k = 5, stores 6 and uses rgb(231, 0, 18).
			assertEquals(k + 1, config().getTheme());
			assertEquals(styles[k], Init.theme);
			// txt4 takes the new theme colour at once, without rebuilding the screen.
			assertEquals(colours[k], ((TextView) m.findViewById(R.id.txt4)).getCurrentTextColor());
			// A fresh login screen is built each round to check which logo it starts with.
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			ImageView logo = (ImageView) login.findViewById(R.id.imageView1);
			assertEquals(logos[k], shadowOf(logo.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void logoFromAlbumIsCroppedAndUploaded() throws Exception {
		MainEtpActivity m = openMeTab();
		ImageView avatar = (ImageView) MainEtpActivity.me.findViewById(R.id.imageView1);
		assertEquals("星光餐饮", ((TextView) MainEtpActivity.me.findViewById(R.id.textView1)).getText().toString());
		avatar.performClick();
		clickSheetItem("修改企业Logo（相册）");
		IntentForResult pick = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The album pick returns under PHOTOZOOM, and its result is answered by starting a crop of
		// the same picture under PHOTORESOULT.
		assertEquals(MainEtpActivity.PHOTOZOOM, pick.requestCode);

		File picture = new File(m.getCacheDir(), "album.png");
		// Writes a 120 by 120 solid picture in the green theme colour, so that later checks can
		// test its size and centre pixel.
		Files.write(picture.toPath(), png(120, 120, 0x2eb624));
		Uri uri = Uri.fromFile(picture);
		shadowOf(m).callOnActivityResult(MainEtpActivity.PHOTOZOOM, Activity.RESULT_OK, new Intent().setData(uri));
		IntentForResult crop = shadowOf(m).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(uri, crop.intent.getData());
		assertEquals(MainEtpActivity.PHOTORESOULT, crop.requestCode);

		Bitmap cropped = BitmapFactory.decodeFile(picture.getPath());
		// The crop result hands the bitmap back in the data extra, which triggers the upload.
		shadowOf(m).callOnActivityResult(MainEtpActivity.PHOTORESOULT, Activity.RESULT_OK,
				new Intent().putExtra("data", cropped));
		waitFor(() -> "头像上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		String head = server.call("userService/getHead.do", "userid", etp.id + "");
		assertEquals(etp.head, head);
		// The address returned by getHead.do points into the server's file area, and its last path
		// segment names the stored file.
		assertTrue(head.startsWith(server.fileUrl("")));
		File stored = server.filesDir().resolve(head.substring(head.lastIndexOf('/') + 1)).toFile();
		Bitmap uploaded = BitmapFactory.decodeFile(stored.getPath());
		assertEquals(120, uploaded.getWidth());
		int green = Color.rgb(0x2e, 0xb6, 0x24);
		// The uploaded image keeps the 120-pixel width and the green centre pixel.
		assertEquals(green, uploaded.getPixel(60, 60));

		// back on the me tab the logo comes from getHead.do
		m.findViewById(R.id.tab2).performClick();
		// Switching to tab2, and waiting for the shared container to empty before coming back,
		// forces the me view to be built again.
		waitFor(() -> MainEtpActivity.mother.getChildCount() == 0);
		m.findViewById(R.id.tab4).performClick();
		ImageView shown = (ImageView) MainEtpActivity.me.findViewById(R.id.imageView1);
		// The me view is a new one, so the green logo has to be fetched again rather than kept.
		assertTrue(shown != avatar);
		waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(60, 60) == green);
	}

	@Test
	public void logoutAsksThenClearsConfig() throws Exception {
		MainEtpActivity m = openMeTab();
		MainEtpActivity.me.findViewById(R.id.logout).performClick();
		// The logout action asks first in a sheet, and only confirming clears the account.
		clickSheetItem("确定");
		Config c = config();
		assertEquals(0, c.getUserid().intValue());
		assertEquals("", c.getName());
		assertEquals("", c.getUsername());
		assertEquals("注销登录成功", ShadowToast.getTextOfLatestToast());
		TextView name = (TextView) MainEtpActivity.me.findViewById(R.id.textView1);
		// Once logged out, the name line shows the login prompt, logout only toasts, and the
		// profile entry opens the login screen.
		assertEquals("点击头像登录", name.getText().toString());
		MainEtpActivity.me.findViewById(R.id.logout).performClick();
		assertEquals("您尚未登录", ShadowToast.getTextOfLatestToast());
		MainEtpActivity.me.findViewById(R.id.profile).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateCheckOpensUpdateWhoseDownloadSavesThePackage() throws Exception {
		// With this property set the server reports version 2.0, and opening the me tab starts the
		// update screen by itself.
		System.setProperty("server.version", "2.0");
		try {
			MainEtpActivity m = openMeTab();
			Intent[] next = new Intent[1];
			waitFor(() -> (next[0] = shadowOf(m).getNextStartedActivity()) != null);
			assertEquals(Update.class.getName(), next[0].getComponent().getClassName());
			MainEtpActivity.me.findViewById(R.id.update).performClick();
			waitFor(() -> (next[0] = shadowOf(m).getNextStartedActivity()) != null);
			assertEquals(Update.class.getName(), next[0].getComponent().getClassName());
			assertEquals("2.0", Init.newversion);

			Update u = Robolectric.buildActivity(Update.class, next[0]).setup().get();
			assertEquals("2.0", ((TextView) u.findViewById(R.id.version)).getText().toString());
			assertEquals("修复已知问题\n优化界面显示", ((TextView) u.findViewById(R.id.logs)).getText().toString());
			u.findViewById(R.id.btn_update).performClick();
			waitFor(() -> (next[0] = shadowOf(u).getNextStartedActivity()) != null);
			assertEquals(Intent.ACTION_VIEW, next[0].getAction());
			// The view intent points at a local file whose bytes must equal the server file named
			// by the last segment of Init.downloadurl.
			File apk = new File(next[0].getData().getPath());
			String name = Init.downloadurl.substring(Init.downloadurl.lastIndexOf('/') + 1);
			assertEquals(new String(Files.readAllBytes(server.filesDir().resolve(name))),
					new String(Files.readAllBytes(apk.toPath())));

			System.clearProperty("server.version");
			MainEtpActivity.me.findViewById(R.id.update).performClick();
			waitFor(() -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast()));
			// With the property cleared the check finds nothing newer, so it toasts and starts
			// nothing.
			assertNull(shadowOf(m).getNextStartedActivity());
		} finally {
			// Cleared again here so that a failed assertion cannot leave the version set for other
			// tests.
			System.clearProperty("server.version");
		}
	}

	@Test
	public void aMainScreenMadeAgainWhileOnTheMeTabStartsOnTheJobTab() throws Exception {
		openMeTab();
		startMain();
		// tabid is static, yet a new main screen resets it to 2 even though the me tab was
		// showing.
		assertEquals(2, MainEtpActivity.tabid);
	}
}
