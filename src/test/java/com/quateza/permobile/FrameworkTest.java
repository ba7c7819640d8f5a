/*
 * Exercises the app's own framework pieces one at a time: view injection and click binding by
 * method name, QuatezaHttp posting forms and multipart files with progress and error codes,
 * QuatezaDB reading and updating rows, ActionSheet reporting button positions and dismissals, and
 * QuatezaBitmap showing a picture or a failure image. Each test stands alone. The HTTP and image
 * tests talk to the test server, and the database test installs job.db first.
 */
package com.quateza.permobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quateza.AppTestCase;
import com.quateza.http.QuatezaAjaxCallBack;
import com.quateza.http.QuatezaParams;
import com.quateza.job.JobPublicActivity;
import com.quateza.jobEtp.R;
import com.quateza.model.Area;
import com.quateza.model.Config;
import com.quateza.server.Store;
import com.quateza.ui.ActionSheet;
import com.quateza.utils.CityActivity;
import com.quateza.utils.MainEtpActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FrameworkTest extends AppTestCase {

	@Test
	public void injectsViewsAndBindsNamedClicks() throws Exception {
		MainEtpActivity m = startMain();
		// The injected static mother is the very view object that the layout holds.
		assertSame(m.findViewById(R.id.mother), MainEtpActivity.mother);
		m.add.performClick();
		assertEquals(JobPublicActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// CityActivity binds its button to "shift", a method it does not have: no listener.
		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		assertFalse(city.findViewById(R.id.button1).hasOnClickListeners());
	}

	/** Records what a QuatezaHttp call reports. */
	static class Result<T> extends QuatezaAjaxCallBack<T> {
		/**
		 * Stays null until onSuccess runs; the waits poll it.
		 */
		T success;
		/**
		 * Starts at -1 to mean no failure yet, because the tests expect real codes such as 404 and
		 * 0.
		 */
		int errorNo = -1;
		/**
		 * The last progress values reported; after an upload, current equals count.
		 */
		long count, current;

		public void onSuccess(T t) {
			success = t;
		}

		public void onFailure(Throwable t, int errorNo, String strMsg) {
			this.errorNo = errorNo;
		}

		public void onLoading(long count, long current) {
			this.count = count;
			this.current = current;
		}
	}

	@Test
	public void httpPostsFormsAndFilesAndReportsFailures() throws Exception {
		Store.User u = server.store.addUser(Store.User.ETP, "13900000000", "上传公司", "123456");
		QuatezaParams form = new QuatezaParams();
		form.put("userid", u.id + "");
		form.put("content", "中文简介");
		Result<String> ok = new Result<String>();
		// The form goes out as request fields, and the server stores content as the user's
		// profile, so the Chinese text must arrive intact.
		new QuatezaHttp().post(server.baseUrl() + "userService/etpProfile.do", form, ok);
		waitFor(() -> ok.success != null);
		assertEquals("success", ok.success);
		assertEquals("中文简介", u.profile);

		File png = new File("src/main/res/drawable/head.png");
		QuatezaParams upload = new QuatezaParams();
		upload.put("userid", u.id + "");
		// Putting a File under head turns the request into a file upload.
		upload.put("head", png);
		Result<String> up = new Result<String>();
		new QuatezaHttp().post(server.baseUrl() + "userService/updateHead.do", upload, up);
		waitFor(() -> up.success != null);
		assertEquals("success", up.success);
		// count exceeds the file's length because the body also carries the other field and the
		// multipart headers, and current equal to count shows the last progress call came at the
		// end.
		assertTrue(up.count > png.length() && up.current == up.count);
		// The server records a path in u.head, so the saved copy is found by its last path segment
		// in the server's files folder and compared byte for byte.
		File saved = new File(server.filesDir().toFile(), u.head.substring(u.head.lastIndexOf('/') + 1));
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(png.toPath()), Files.readAllBytes(saved.toPath())));

		Result<String> missing = new Result<String>();
		new QuatezaHttp().post(server.baseUrl() + "noService/none.do", null, missing);
		waitFor(() -> missing.errorNo != -1);
		// An unknown path gives errorNo 404, the HTTP status, and no success value.
		assertEquals(404, missing.errorNo);
		assertNull(missing.success);
		server.stop();
		Result<String> down = new Result<String>();
		new QuatezaHttp().post(server.baseUrl() + "userService/getHead.do", null, down);
		waitFor(() -> down.errorNo != -1);
		// With the server stopped there is no HTTP status, and the error number reported is 0.
		assertEquals(0, down.errorNo);
	}

	@Test
	public void databaseFindsAndUpdatesRows() throws Exception {
		// installDb puts the database file in place before any query.
		installDb();
		QuatezaDB db = QuatezaDB.create(RuntimeEnvironment.getApplication(), "job.db");
		Config c = db.findById(1, Config.class);
		// Row 1 starts with userid 0.
		assertEquals(Integer.valueOf(0), c.getUserid());
		c.setCityname("杭州市");
		c.setUserid(7);
		db.update(c);
		assertEquals("杭州市", db.findById(1, Config.class).getCityname());
		assertEquals(Integer.valueOf(7), db.findById(1, Config.class).getUserid());
		c.setTheme(3);
		// Updating with the where clause id=2 leaves row 1 alone, so its theme stays 1.
		db.update(c, "id=2");
		assertEquals(1, db.findById(1, Config.class).getTheme());
		// Top-level areas have parentid 0, and the first of them must have children.
		List<Area> top = db.findAllByWhere(Area.class, "parentid=0");
		List<String> names = new ArrayList<String>();
		for (Area a : top) {
			names.add(a.getName());
		}
		assertTrue(names.contains("北京市") && names.contains("浙江省"));
		assertTrue(db.findAllByWhere(Area.class, "parentid=" + top.get(0).getId()).size() > 0);
	}

	@Test
	public void actionSheetGivesPositionsWithAndWithoutTitle() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		ActionSheet.ActionSheetListener l = new ActionSheet.ActionSheetListener() {
			public void onOtherButtonClick(ActionSheet s, int index) {
				calls.add("click" + index);
			}

			public void onDismiss(ActionSheet s, boolean isCancel) {
				calls.add("dismiss" + isCancel);
			}
		};
		Vector<String> v = new Vector<String>();
		v.add("标题");
		v.add("相册");
		v.add("拍照");
		// firstTitle(true) shows the first entry as a heading with no button, but positions still
		// count it, so 拍照 reports index 2.
		ActionSheet.create(a, null).setCancelButtonTitle("取消").firstTitle(true).setOtherButtonTitles(v)
				.setCancelableOnTouchOutside(true).setListener(l).show();
		assertNull(findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "标题"));
		findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		waitFor(() -> calls.size() == 2);
		// With firstTitle(false), the first entry is an ordinary button and reports 0.
		ActionSheet.create(a, null).setCancelButtonTitle("取消").firstTitle(false).setOtherButtonTitles(v)
				.setListener(l).show();
		findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "标题").performClick();
		waitFor(() -> calls.size() == 4);
		ActionSheet.create(a, null).setCancelButtonTitle("取消").firstTitle(false).setOtherButtonTitles(v)
				.setListener(l).show();
		// The cancel button produces only a dismissal with isCancel true and no click.
		findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消").performClick();
		waitFor(() -> calls.size() == 5);
		// Each button click yields a click followed by a dismissal with isCancel false.
		assertEquals("[click2, dismissfalse, click0, dismissfalse, dismisstrue]", calls.toString());
	}

	@Test
	public void bitmapShowsPictureOrFailImage() throws Exception {
		server.writeFile("logo.png", Files.readAllBytes(new File("src/main/res/drawable/logo.png").toPath()));
		// A file with a png name but text content makes decoding fail.
		server.writeFile("text.png", "not an image".getBytes("UTF-8"));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The URLs are a real image, an empty string, undecodable text and a file the server
		// lacks; only the first should decode.
		String[] urls = { server.fileUrl("logo.png"), "", server.fileUrl("text.png"), server.fileUrl("none.png") };
		ImageView[] views = new ImageView[urls.length];
		for (int i = 0; i < urls.length; i++) {
			views[i] = new ImageView(a);
			QuatezaBitmap b = QuatezaBitmap.create(a);
			b.configLoadingImage(R.drawable.loading);
			b.configLoadfailImage(R.drawable.loadingfail2);
			b.display(views[i], urls[i]);
			// display shows the loading image at once, before any download finishes.
			assertEquals(R.drawable.loading, shadowOf(views[i].getDrawable()).getCreatedFromResId());
		}
		// Waits until no view still shows the loading image, meaning every load has settled.
		waitFor(() -> {
			for (ImageView v : views) {
				if (shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.loading) {
					return false;
				}
			}
			return true;
		});
		assertTrue(views[0].getDrawable() instanceof BitmapDrawable);
		// The decoded picture is 96 pixels wide.
		assertEquals(96, ((BitmapDrawable) views[0].getDrawable()).getBitmap().getWidth());
		// The other three all end on the failure image.
		for (int i = 1; i < views.length; i++) {
			assertEquals(R.drawable.loadingfail2, shadowOf(views[i].getDrawable()).getCreatedFromResId());
		}
	}
}
