/*
 * Tests the company's job edit screen, reached through a main list row, then the job detail, then
 * its edit button. Before each test a company is logged in, and the home page's JobType and Sort
 * arrays are copied into Init so the form can turn stored ids into labels. One fully filled job is
 * then published and the main activity started. Tests change the stored job directly or through
 * the form, then read the same Store.Job object back.
 */
package com.quateza.job;

import static com.quateza.job.JobPublicActivityTest.next;
import static com.quateza.job.JobPublicActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.server.Store;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class JobEditActivityTest extends AppTestCase {
	private Store.User etp;
	private Store.Job job;
	private MainEtpActivity main;

	@Before
	public void publishAndOpenMain() throws Exception {
		etp = server.store.addUser(Store.User.ETP, "13800000002", "青禾教育", "123456");
		loginAs(etp);
		JSONObject home = new JSONObject(server.call("homeService/getHomePage.do"));
		Init.jobType = home.getJSONArray("JobType");
		Init.sort = home.getJSONArray("Sort");
		server.call("jobService/publish.do", "etpid", "" + etp.id, "title", "数学家教", "mount", "2",
				"workdate", "2031-06-01", "workdate2", "2031-06-30", "worktime1", "18:00", "worktime2",
				"20:00", "worktime3", "", "worktime4", "", "worktime5", "", "worktime6", "", "cityid",
				"3103", "pay", "每月结算", "desc", "初中数学", "sortid", "2", "typeid", "2", "salary",
				"120元/每天", "contact", "李老师", "phone", "13900000001", "addr", "文三路2号", "lon",
				"120.1", "lat", "30.2");
		// The tests keep this object and assert on its fields after saves, so they rely on the
		// store updating it in place.
		job = server.store.jobs.get(0);
		main = startMain();
	}

	/** Opens the job from tab2, then its edit screen, and waits for the form to load. */
	private JobEditActivity openEdit() {
		// The first row is tapped only once its title view exists, meaning the list has loaded.
		waitFor(() -> MainEtpActivity.mother.getChildAt(0).findViewById(R.id.title) != null);
		MainEtpActivity.mother.getChildAt(0).performClick();
		JobActivity detail = next(main, JobActivity.class);
		detail.findViewById(R.id.edit).performClick();
		JobEditActivity e = next(detail, JobEditActivity.class);
		// The form counts as loaded once the start-date button no longer shows its placeholder
		// label.
		waitFor(() -> !"开始日期".equals(shown(e, R.id.button2)));
		return e;
	}

	private static String shown(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editLoadsTheJobAndSavesAChange() {
		// Set before opening, so the form must split the stored salary into amount 12.5 and unit
		// 每天.
		job.salary = "12.5元/每天";
		JobEditActivity e = openEdit();
		assertEquals("数学家教", shown(e, R.id.editText1));
		assertEquals("家教辅导", shown(e, R.id.type));
		assertEquals("长期兼职", shown(e, R.id.sort));
		assertEquals("12.5", shown(e, R.id.EditText02));
		assertEquals("每天", shown(e, R.id.button1));
		assertEquals("每月结算", shown(e, R.id.paystyle));
		assertEquals("18:00", shown(e, R.id.editText4));
		// An empty third time shows the start-time placeholder instead of text.
		assertEquals("开始时间", shown(e, R.id.EditText04));
		assertEquals("2031-06-30", shown(e, R.id.Button03));
		// With isfull 0 the button offers to mark the job full. After marking, it offers the
		// cancel label.
		assertEquals("报满", shown(e, R.id.Button02));

		((EditText) e.findViewById(R.id.editText1)).setText("高中数学家教");
		e.findViewById(R.id.sort).performClick();
		SortActivity sorts = next(e, SortActivity.class);
		row((ViewGroup) sorts.findViewById(R.id.mother), "假期兼职").performClick();
		e.findViewById(R.id.Button01).performClick();
		waitFor(e::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("高中数学家教", job.title);
		// Picking that sort stores sortid "4". Untouched fields, including salary and the empty
		// third time, are written back unchanged.
		assertEquals("4", job.sortid);
		assertEquals("12.5元/每天", job.salary);
		assertEquals("18:00", job.worktime1);
		assertEquals("", job.worktime3);
		// The main list redraws with the new title.
		waitFor(() -> MainEtpActivity.mother.getChildCount() == 1
				&& "高中数学家教".equals(shown(main, R.id.title)));
	}

	@Test
	public void editRefusesAMissingFieldAndKeepsTheJob() {
		JobEditActivity e = openEdit();
		((EditText) e.findViewById(R.id.contact)).setText("");
		e.findViewById(R.id.Button01).performClick();
		assertEquals("请输入所有的项目", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.contact)).setText("王老师");
		((EditText) e.findViewById(R.id.addr)).setText("");
		// The toast is reset so the second check cannot pass on the first refusal's text.
		ShadowToast.reset();
		e.findViewById(R.id.Button01).performClick();
		assertEquals("请输入所有的项目", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		// Neither refused save changed the stored contact or address.
		assertEquals("李老师", job.contact);
		assertEquals("文三路2号", job.addr);

		// a save the server refuses keeps the form open
		((EditText) e.findViewById(R.id.addr)).setText("文三路3号");
		// With no jobs in the store the server refuses the update, so the form must stay open
		// after the failure toast.
		server.store.jobs.clear();
		e.findViewById(R.id.Button01).performClick();
		waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(e.isFinishing());
	}

	@Test
	public void markFullThenCancelFullThroughTheSheet() {
		JobEditActivity e = openEdit();
		// JobActivity.ctx holds the open detail. A status change must finish both that detail and
		// the edit screen.
		JobActivity detail = JobActivity.ctx;
		e.findViewById(R.id.Button02).performClick();
		clickSheetItem("确定");
		waitFor(e::isFinishing);
		assertTrue(detail.isFinishing());
		assertEquals("状态更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, job.isfull);
		waitFor(() -> MainEtpActivity.mother.getChildCount() == 1
				&& MainEtpActivity.mother.getChildAt(0).findViewById(R.id.textView1).getVisibility() == android.view.View.VISIBLE);

		JobEditActivity e2 = openEdit();
		assertEquals("取消报满", shown(e2, R.id.Button02));
		e2.findViewById(R.id.Button02).performClick();
		clickSheetItem("确定");
		waitFor(e2::isFinishing);
		assertTrue(JobActivity.ctx.isFinishing());
		// Opening again shows the cancel label, and confirming it sets isfull back to 0.
		assertEquals(0, job.isfull);
	}
}
