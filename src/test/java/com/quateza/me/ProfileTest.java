/*
 * Tests the seeker resume screen against the test server. seeker fills Init.sort from the server's
 * categories, adds a seeker with sex, wanted categories and school set, logs in and opens the main
 * screen. The first test checks the loaded fields, edits the wanted categories through the
 * multi-choice screen and saves. The second checks name validation and the failure toasts once the
 * server stops. The third shows that a user missing on the server closes the screen.
 */
package com.quateza.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.server.Store;
import com.quateza.utils.Init;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestCase {

	private Store.User seeker() throws Exception {
		// Init.sort is filled before Profile opens, because the wanted field shows category names
		// for the stored ids.
		Init.sort = new JSONArray(server.store.sorts);
		Store.User u = server.store.addUser(Store.User.SEEKER, "13800000001", "李雷", "pw");
		// Sex 2 shows as radioButton1 checked, and want 3,1 keeps that order in the displayed
		// names.
		u.sex = "2";
		u.want = "3,1";
		u.school = "某大学";
		loginAs(u);
		startMain();
		return u;
	}

	@Test
	public void loadsResumePicksCategoriesAndSaves() throws Exception {
		Store.User u = seeker();
		Profile p = Robolectric.buildActivity(Profile.class).setup().get();
		EditText name = p.findViewById(R.id.EditText05);
		EditText want = p.findViewById(R.id.editText1);
		waitFor(() -> "李雷".equals(name.getText().toString()));
		assertTrue(((RadioButton) p.findViewById(R.id.radioButton1)).isChecked());
		assertEquals("周末兼职,短期兼职", want.getText().toString());
		// As loaded, the tag holds the ids with a trailing comma; after edits in the chooser it
		// has none, as the later asserts show.
		assertEquals("3,1,", want.getTag());
		assertEquals("某大学", ((EditText) p.findViewById(R.id.EditText03)).getText().toString());
		assertEquals("", ((EditText) p.findViewById(R.id.EditText04)).getText().toString());
		assertEquals("13800000001", ((EditText) p.findViewById(R.id.editTexta)).getText().toString());

		// No intent is passed, yet the clicks below change the want field of the open Profile.
		SortMultiChoice s = Robolectric.buildActivity(SortMultiChoice.class).setup().get();
		LinearLayout rows = s.findViewById(R.id.mother);
		assertEquals(server.store.sorts.size(), rows.getChildCount());
		// Here row i stands for category id i+1: tapping rows 1 and 3 gives 2,4, and the loaded
		// 3,1 is not kept.
		rows.getChildAt(1).performClick();
		rows.getChildAt(3).performClick();
		assertEquals("长期兼职,假期兼职", want.getText().toString());
		assertEquals("2,4", want.getTag());
		// Tapping row 1 again removes id 2, leaving 4.
		rows.getChildAt(1).performClick();
		assertEquals("假期兼职", want.getText().toString());
		assertEquals("4", want.getTag());

		// RadioButton01 is saved as sex 1.
		p.findViewById(R.id.RadioButton01).performClick();
		name.setText("王小明");
		p.findViewById(R.id.save).performClick();
		waitFor(() -> "您的简历已经保存".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("王小明", u.name);
		assertEquals("1", u.sex);
		assertEquals("4", u.want);
		// The school, which was not edited, is sent back unchanged.
		assertEquals("某大学", u.school);
	}

	@Test
	public void refusesEmptyOrLongNameAndReportsFailures() throws Exception {
		Store.User u = seeker();
		Profile p = Robolectric.buildActivity(Profile.class).setup().get();
		EditText name = p.findViewById(R.id.EditText05);
		Button save = p.findViewById(R.id.save);
		waitFor(() -> "李雷".equals(name.getText().toString()));
		name.setText("");
		save.performClick();
		assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
		// A five-character name is refused as too long, while the two- and three-character names
		// elsewhere are accepted.
		name.setText("欧阳小明明");
		save.performClick();
		assertEquals("姓名太长了吧", ShadowToast.getTextOfLatestToast());
		// Neither refused save reached the server.
		assertEquals("李雷", u.name);

		// the server stops: saving fails, and opening the screen again closes it
		server.stop();
		name.setText("韩梅梅");
		save.performClick();
		waitFor(() -> "保存失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// When the screen is reopened with the server down, the resume fetch fails and the screen
		// finishes.
		Profile again = Robolectric.buildActivity(Profile.class).setup().get();
		waitFor(again::isFinishing);
		assertEquals("获取失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownUserClosesTheScreen() throws Exception {
		Init.sort = new JSONArray(server.store.sorts);
		loginAs(server.store.addUser(Store.User.SEEKER, "13800000002", "韩梅梅", "pw"));
		startMain();
		// Emptying the server's users means the logged-in id no longer matches anyone there, so
		// the fetch finds no user.
		server.store.users.clear();
		Profile p = Robolectric.buildActivity(Profile.class).setup().get();
		waitFor(p::isFinishing);
		assertEquals("数据异常，请联系客服", ShadowToast.getTextOfLatestToast());
	}
}
