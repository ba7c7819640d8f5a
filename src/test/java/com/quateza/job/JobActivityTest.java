/*
 * Exercises the job detail screen against the test server. Jobs, users, sign-ups and remarks are
 * seeded through server.call endpoints. The Init statics jobid and etpid then select the job
 * before JobActivity is built. Helpers walk the view tree: find searches depth-first for exact
 * text, shown checks visibility up the parent chain, thread picks a remark block by its tag, and
 * loaded waits until the page's first child is no longer the loading placeholder. The tests cover
 * the job and company tabs, sign-up and cancellation, remark threads with replies and deletion,
 * navigation, sharing and complaints.
 */
package com.quateza.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.chat.ChatActivity;
import com.quateza.jobEtp.R;
import com.quateza.load.LoginActivity;
import com.quateza.server.Store;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class JobActivityTest extends AppTestCase {

	private Store.User etp;

	private Store.User user(String kind, String phone, String name) {
		// Every account this helper creates has the same password.
		return server.store.addUser(kind, phone, name, "123456");
	}

	/** Publishes a job of the company through the real endpoint and returns its id. */
	private int publish(Store.User company, String title, String... more) {
		// The array holds the ten base entries plus the extra pairs. With three extra pairs (six
		// strings) it has 16 slots.
		String[] kv = new String[more.length + 10];
		String[] base = { "etpid", "" + company.id, "title", title, "mount", "3", "salary", "120元/天", "addr", "文三路90号" };
		System.arraycopy(base, 0, kv, 0, 10);
		// Extras are appended after the base, so a repeated key such as addr is sent twice. The
		// company tab test expects the later value to be the one shown.
		System.arraycopy(more, 0, kv, 10, more.length);
		assertEquals("success", server.call("jobService/publish.do", kv));
		// The new id is read from the last element of the store's job list, so this relies on
		// publish appending to that list.
		return server.store.jobs.get(server.store.jobs.size() - 1).id;
	}

	private JobActivity open(int jobid, Store.User company) {
		// The screen is built here without extras, so these statics must be set before
		// buildActivity.
		Init.jobid = "" + jobid;
		Init.etpid = "" + company.id;
		return loaded(Robolectric.buildActivity(JobActivity.class).setup().get());
	}

	private static JobActivity loaded(JobActivity a) {
		// String.valueOf turns a null tag into "null", so a first child without a tag also counts
		// as loaded.
		waitFor(() -> a.mother.getChildCount() > 0 && !"loading".equals(String.valueOf(a.mother.getChildAt(0).getTag())));
		return a;
	}

	/** The first TextView (or Button) under root whose text equals s, or null. */
	static TextView find(View root, String s) {
		// Pre-order search: a node is tested before its children, and the first match in child
		// order wins. The whole text must be equal, and a Button matches because it is a TextView.
		if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), s);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** True when the view and every parent are VISIBLE. */
	static boolean shown(View v) {
		// The climb stops when the parent is not a View, such as the view root. Only visibility is
		// checked; alpha and size are not.
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** The consultation thread of that root remark (a direct child of the page). */
	static View thread(JobActivity a, int remarkId) {
		for (int i = 0; i < a.mother.getChildCount(); i++) {
			// Tags are compared as strings, so a block tagged with an Integer would never match.
			if (("" + remarkId).equals(a.mother.getChildAt(i).getTag())) {
				return a.mother.getChildAt(i);
			}
		}
		return null;
	}

	static void toast(String text) {
		// Only the latest toast is compared, so a toast with the same text left over from an
		// earlier step satisfies the wait at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailFromTheJobListShowsTheJobAndCountsViews() throws Exception {
		etp = user(Store.User.ETP, "13800000001", "星光餐饮");
		// Job a has two time pairs with the middle pair empty. The detail joins only the filled
		// pairs, separated by a comma.
		int a = publish(etp, "超市促销员", "pay", "日结", "workdate", "2024-06-01", "workdate2", "2024-06-03",
				"worktime1", "08:00", "worktime2", "12:00", "worktime3", "", "worktime4", "",
				"worktime5", "14:00", "worktime6", "18:00", "desc", "负责试吃推广", "contact", "王经理", "phone", "0571-1234");
		int b = publish(etp, "传单派发", "workdate", "2024-06-05", "workdate2", "2024-06-05");
		loginAs(etp);
		MainEtpActivity main = startMain();
		// newest first: row 1 is the first job
		MainEtpActivity.mother.getChildAt(1).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(JobActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("" + a, Init.jobid);
		JobActivity d = loaded(Robolectric.buildActivity(JobActivity.class, next).setup().get());
		View m = d.mother;
		for (String s : new String[] { "超市促销员", "120元/天", "日结", "星光餐饮", "单位名称：星光餐饮", "招聘人数：3人",
				"工作日期：2024-06-01至2024-06-03", "工作时间：08:00至12:00,14:00至18:00", "负责试吃推广",
				"地    址：文三路90号", "联系人：王经理", "电    话：0571-1234", "\n沙发位子空缺，快来抢吧\n" }) {
			// Every text must exist and be visible. The message text also carries its surrounding
			// newlines.
			assertTrue(s, find(m, s) != null && shown(find(m, s)));
		}
		// With no sign-ups the signed block is absent, and with a company logged in the favourite
		// button is hidden.
		assertNull(find(m, "已报名"));
		assertFalse(shown(find(m, "收藏职位")));
		// Opening the detail raised the job's view count from 0 to 1.
		assertEquals(1, server.store.job(a).scan);

		// the list shows the view the detail counted
		main.search(main.findViewById(R.id.textView2));
		waitFor(() -> MainEtpActivity.mother.getChildCount() == 2);
		assertNotNull(find(MainEtpActivity.mother.getChildAt(1), "浏览1次"));
		assertNotNull(find(MainEtpActivity.mother.getChildAt(0), "浏览0次"));

		// one work date, no time pairs: a single date and no time row
		JobActivity d2 = open(b, etp);
		assertNotNull(find(d2.mother, "工作日期：2024-06-05"));
		assertFalse(shown(find(d2.mother, "工作时间：")));
		// no map point: no map opens at the point of a job seen before
		Init.lat_dest = 30.2;
		find(d2.mother, "导航").performClick();
		assertNull(shadowOf(d2).getNextStartedActivity());
		assertEquals("该单位没有标注位置", ShadowToast.getTextOfLatestToast());

		d2.findViewById(R.id.Button01).performClick();
		// The share button starts a plain-text ACTION_SEND carrying a text extra.
		Intent share = shadowOf(d2).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void signUpThroughTheSheet() throws Exception {
		etp = user(Store.User.ETP, "13800000001", "星光餐饮");
		Store.User seeker = user(Store.User.SEEKER, "13900000001", "张三");
		int a = publish(etp, "超市促销员");
		int full = publish(etp, "传单派发");
		// After del.do, signing up for this job is refused, and the company tab shows it with its
		// full marker.
		assertEquals("success", server.call("jobService/del.do", "jobid", "" + full));
		startMain();
		JobActivity d = open(a, etp);
		// logged out: sign-up goes to login
		d.findViewById(R.id.Button02).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		loginAs(seeker);
		d.findViewById(R.id.Button02).performClick();
		clickSheetItem("确定");
		toast("报名成功");
		assertEquals(1, server.store.signs.size());
		assertEquals(seeker.id, server.store.signs.get(0).userid);
		// TextView03 is a second sign-up entry. A repeat by the same user is refused, and the
		// count stays 1.
		d.findViewById(R.id.TextView03).performClick();
		clickSheetItem("确定");
		toast("请勿重复报名");
		assertEquals(1, server.store.signs.size());

		JobActivity f = open(full, etp);
		f.findViewById(R.id.Button02).performClick();
		clickSheetItem("确定");
		// The job handled by del.do refuses sign-up, and no sign-up record is added.
		toast("报名失败");
		assertEquals(1, server.store.signs.size());
	}

	@Test
	public void signedSlotsInRowsOfFiveAndCancelSignUp() throws Exception {
		etp = user(Store.User.ETP, "13800000001", "星光餐饮");
		int a = publish(etp, "超市促销员");
		// Six sign-ups force a second row. The sixth name is longer than the others.
		String[] names = { "张三", "李四", "王五", "赵六", "孙七", "欧阳小明" };
		Store.User[] u = new Store.User[names.length];
		for (int i = 0; i < names.length; i++) {
			u[i] = user(Store.User.SEEKER, "1390000000" + i, names[i]);
			assertEquals("success", server.call("signService/add.do", "userid", "" + u[i].id, "jobid", "" + a));
		}
		loginAs(u[5]);
		startMain();
		JobActivity d = open(a, etp);
		TextView title = find(d.mother, "已报名");
		// The title's grandparent is the whole signed block, which holds both the rows and the
		// cancel button.
		View block = (View) title.getParent().getParent();
		LinearLayout rows = block.findViewById(R.id.mother);
		// Six sign-ups at five per row give 2 rows: 5 in the first row and 1 in the second.
		assertEquals(2, rows.getChildCount());
		int[] img = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5 };
		int[] txt = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5 };
		for (int i = 0; i < 5; i++) {
			TextView t = rows.getChildAt(0).findViewById(txt[i]);
			// Names in the first row are padded with two spaces on each side, while the sixth name
			// is shown without padding.
			assertEquals("  " + names[i] + "  ", t.getText().toString());
			assertTrue(shown(t));
		}
		View row2 = rows.getChildAt(1);
		assertEquals("欧阳小明", ((TextView) row2.findViewById(R.id.textView1)).getText().toString());
		for (int i = 1; i < 5; i++) {
			// Unused slots are INVISIBLE rather than GONE, so the single avatar keeps its column
			// width.
			assertEquals(View.INVISIBLE, row2.findViewById(img[i]).getVisibility());
			assertEquals(View.INVISIBLE, row2.findViewById(txt[i]).getVisibility());
		}

		// an avatar opens the chat with that person, one's own is refused
		row2.findViewById(R.id.imageView1).performClick();
		// The logged-in user is the sixth signer, so tapping that avatar is refused.
		assertEquals("请不要和自己聊天", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(0).findViewById(R.id.imageView2).performClick();
		assertEquals(ChatActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// Another user's avatar opens ChatActivity with that user's id in Init.chatid.
		assertEquals("" + u[1].id, Init.chatid);

		Button cancel = block.findViewById(R.id.Button01);
		assertTrue(shown(cancel));
		cancel.performClick();
		toast("取消报名成功，刷新后可见");
		// The button hides at once, but the list is not redrawn. The store drops from 6 sign-ups
		// to 5.
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals(5, server.store.signs.size());
	}

	@Test
	public void remarkThreadWithRepliesCompanyReplyAndDelete() throws Exception {
		etp = user(Store.User.ETP, "13800000001", "星光餐饮");
		Store.User ming = user(Store.User.SEEKER, "13900000001", "小明");
		Store.User hong = user(Store.User.SEEKER, "13900000002", "小红");
		int a = publish(etp, "超市促销员");
		String job = "" + a;
		server.call("remarkService/addRoot.do", "jobid", job, "userid", "" + ming.id, "content", "周末可以吗");
		int r1 = server.store.remarks.get(0).id;
		server.call("remarkService/addRoot.do", "jobid", job, "userid", "" + hong.id, "content", "包午饭吗");
		int r2 = server.store.remarks.get(1).id;
		// Both replies go under r1. The company reply passes toid "null" and version etp, while
		// the user reply names the user it answers.
		assertEquals("success", server.call("remarkService/addOther.do", "jobid", job, "pid", "" + r1, "toid", "null",
				"userid", "" + etp.id, "content", "可以", "version", "etp"));
		assertEquals("success", server.call("remarkService/addOther.do", "jobid", job, "pid", "" + r1, "toid", "" + ming.id,
				"userid", "" + hong.id, "content", "我也想问", "version", "user"));
		loginAs(etp);
		startMain();
		JobActivity d = open(a, etp);
		View root1 = thread(d, r1);
		View root2 = thread(d, r2);
		assertNotNull(find(root1, "小明"));
		assertNotNull(find(root1, "周末可以吗"));
		// A company reply is shown with the company prefix, and a user reply as the replier's
		// name, the reply word, then the name replied to.
		assertNotNull(find(root1, "企业回复:可以"));
		assertNotNull(find(root1, "小红回复小明:我也想问"));
		assertNull(find(root2, "企业回复:可以"));
		assertNull(find(root2, "小红回复小明:我也想问"));

		// the company answers the second question through its reply box
		TextView reply = find(root2, "回复");
		View box = root2.findViewById(R.id.root);
		// Each thread has its own reply box, hidden until its reply link is tapped. An empty
		// submit is refused with a toast.
		assertEquals(View.GONE, box.getVisibility());
		reply.performClick();
		assertTrue(shown(box));
		box.findViewById(R.id.Button01).performClick();
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		((EditText) box.findViewById(R.id.editText1)).setText("包的");
		box.findViewById(R.id.Button01).performClick();
		toast("回复成功，刷新后显示！");
		waitFor(() -> box.getVisibility() == View.GONE);
		// The answer is the fifth stored remark (index 4). It points at r2 through pid and has no
		// userid.
		Store.Remark answer = server.store.remarks.get(4);
		assertEquals(Integer.valueOf(r2), answer.pid);
		assertNull(answer.userid);
		// both tabs reload: the answer now stands under its question
		d.findViewById(R.id.textView2).performClick();
		waitFor(() -> find(d.mother, "正在招聘的兼职") != null);
		d.findViewById(R.id.TextView01).performClick();
		loaded(d);
		assertNotNull(find(thread(d, r2), "企业回复:包的"));

		// the asker deletes an own question
		loginAs(ming);
		JobActivity m = open(a, etp);
		View mine = thread(m, r1);
		// Only the asker's own question offers delete.
		assertNull(find(thread(m, r2), "删除"));
		find(mine, "删除").performClick();
		clickSheetItem("确定");
		toast("删除成功");
		assertEquals(View.GONE, mine.getVisibility());
		assertNull(server.store.remark(r1));
		// Five remarks existed: two questions, two replies to r1 and one answer to r2. Deleting r1
		// leaves 2, so its replies go with it.
		assertEquals(2, server.store.remarks.size());
	}

	@Test
	public void companyTabShowsTheCompanyAndItsOtherJobs() throws Exception {
		etp = user(Store.User.ETP, "13800000001", "星光餐饮");
		int a = publish(etp, "超市促销员");
		publish(etp, "餐厅服务员");
		int b = publish(etp, "传单派发", "addr", "天目山路1号");
		// Job b has gone through del.do, so the company tab shows it with its full marker.
		server.call("jobService/del.do", "jobid", "" + b);
		loginAs(etp);
		startMain();
		JobActivity d = open(a, etp);
		d.findViewById(R.id.textView2).performClick();
		waitFor(() -> find(d.mother, "正在招聘的兼职") != null);
		assertNotNull(find(d.mother, "星光餐饮"));
		assertNotNull(find(d.mother, "天目山路1号"));
		assertNotNull(find(d.mother, "该企业没有录入企业简介"));
		// The company tab lists the company's other jobs, not the job being viewed.
		assertNull(find(d.mother, "超市促销员"));
		// Each job row is three parents above its title text, and that row's textView1 is the full
		// marker.
		View open = (View) find(d.mother, "餐厅服务员").getParent().getParent().getParent();
		assertEquals(View.GONE, open.findViewById(R.id.textView1).getVisibility());
		View full = (View) find(d.mother, "传单派发").getParent().getParent().getParent();
		assertEquals(View.VISIBLE, full.findViewById(R.id.textView1).getVisibility());
		// Init.full is preset to "0", so the value "1" afterwards proves that tapping the full job
		// set it.
		Init.full = "0";
		full.performClick();
		assertEquals(JobActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals("" + b, Init.jobid);
		assertEquals("1", Init.full);
		// Tapping another job starts a new detail for it and finishes the current one.
		assertTrue(d.isFinishing());

		Store.User solo = user(Store.User.ETP, "13800000002", "晨曦家教");
		int c = publish(solo, "数学家教");
		server.call("userService/etpProfile.do", "userid", "" + solo.id, "content", "专注中小学辅导");
		JobActivity s = open(c, solo);
		s.findViewById(R.id.textView2).performClick();
		waitFor(() -> find(s.mother, "正在招聘的兼职") != null);
		assertNotNull(find(s.mother, "专注中小学辅导"));
		// A company with a single job and a saved profile shows its profile and the no-other-jobs
		// message.
		assertNotNull(find(s.mother, "\n没有其它兼职在招聘了\n"));
	}

	@Test
	public void complaintWithFixedAndTypedTexts() throws Exception {
		etp = user(Store.User.ETP, "13800000001", "星光餐饮");
		Store.User seeker = user(Store.User.SEEKER, "13900000001", "张三");
		int a = publish(etp, "超市促销员");
		loginAs(seeker);
		startMain();
		JobActivity d = open(a, etp);
		d.findViewById(R.id.button1).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(TousuActivity.class.getName(), next.getComponent().getClassName());

		int[] buttons = { R.id.button1, R.id.button2 };
		String[] texts = { "该职位是骗人的", "该职位已经招满了" };
		for (int i = 0; i < 2; i++) {
			// Each round builds a fresh complaint screen from the same intent, because a submit
			// finishes the screen.
			Activity t = Robolectric.buildActivity(TousuActivity.class, next).setup().get();
			// The first two buttons submit fixed texts without typing. The complaint stored at
			// index i carries the job and the logged-in user.
			t.findViewById(buttons[i]).performClick();
			waitFor(t::isFinishing);
			assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
			Store.Tousu x = server.store.tousus.get(i);
			assertEquals(texts[i], x.content);
			assertEquals(a, x.jobid);
			assertEquals(seeker.id, x.userid);
		}
		Activity t = Robolectric.buildActivity(TousuActivity.class, next).setup().get();
		// A typed complaint with an empty field is refused, and the store stays at 2. The typed
		// text then becomes the third complaint.
		t.findViewById(R.id.button3).performClick();
		assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());
		assertEquals(2, server.store.tousus.size());
		((EditText) t.findViewById(R.id.editText1)).setText("工资拖欠");
		t.findViewById(R.id.button3).performClick();
		waitFor(t::isFinishing);
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		assertEquals("工资拖欠", server.store.tousus.get(2).content);
	}
}
