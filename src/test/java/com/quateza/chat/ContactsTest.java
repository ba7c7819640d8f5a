/*
 * Robolectric tests of contact handling against the server that AppTestCase starts. They search
 * for a person with ContactAdd, open PersonalActivity to add or delete that person, filter the
 * contacts tab of the main screen, and check when PersonalActivity offers a phone call. Every
 * result is checked on the views and on server.store's contacts, jobs and signs lists.
 */
package com.quateza.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.server.Store;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends AppTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The wait ends when PersonalActivity's latest dialog is no longer showing. A null intent
	 * leaves the person to Init.chatid.
	 */
	private PersonalActivity open(Intent intent) {
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return p;
	}

	@Test
	public void searchAddListFilterAndDeleteContact() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "快乐公司", "123456");
		Store.User seeker = server.store.addUser(Store.User.SEEKER, "13900000002", "王小明", "123456");
		loginAs(etp);
		MainEtpActivity m = startMain();

		ContactAdd a = Robolectric.buildActivity(ContactAdd.class).setup().get();
		a.search.performClick();
		assertEquals("请输入您要查询的信息", ShadowToast.getTextOfLatestToast());
		a.name.setText("小明");
		a.search.performClick();
		// The search is done when its single row carries a tag other than "loading".
		waitFor(() -> a.mother.getChildCount() == 1 && a.mother.getChildAt(0).getTag() != null
				&& !"loading".equals(a.mother.getChildAt(0).getTag()));
		View hit = a.mother.getChildAt(0);
		assertEquals("王小明", text(hit, R.id.textView1));
		assertEquals("暂无简介", text(hit, R.id.TextView01));
		// Tapping a hit sets Init.chatid to that person and starts PersonalActivity.
		hit.performClick();
		assertEquals(String.valueOf(seeker.id), Init.chatid);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());

		PersonalActivity p = open(next);
		assertEquals("王小明", p.name.getText().toString());
		assertEquals("13900000002", p.phone.getText().toString());
		// A person who is not yet a contact gets the add label, and the image view stays hidden.
		assertEquals("添加到通讯录", p.add.getText().toString());
		assertEquals(View.GONE, p.img.getVisibility());
		p.add.performClick();
		waitFor(() -> "成功添加到通讯录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, server.store.contacts.size());
		assertEquals(seeker.id, server.store.contacts.get(0).contactid);

		// the contacts tab lists it and its search box filters it
		server.call("chatService/add.do", "userid", "" + seeker.id, "chatid", "" + etp.id, "content", "你好");
		m.findViewById(R.id.tab3).performClick();
		waitFor(() -> MainEtpActivity.mother2.getChildCount() == 1);
		// Button01 switches the list to contacts, with the search box as row 0 and each contact
		// after it.
		m.findViewById(R.id.Button01).performClick();
		LinearLayout list = MainEtpActivity.mother2;
		waitFor(() -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		assertEquals("王小明", text(row, R.id.textView1));
		EditText box = list.getChildAt(0).findViewById(R.id.editText1);
		// The filter runs on each text change, so no wait is needed before checking the row's
		// visibility.
		box.setText("老李");
		assertEquals(View.GONE, row.getVisibility());
		box.setText("小明");
		assertEquals(View.VISIBLE, row.getVisibility());

		// a contact opens the chat, whose profile button shows the person; deleting closes both
		row.performClick();
		Intent chat = shadowOf(m).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		// Deleting from a profile opened through the chat closes both the profile and the chat.
		c.contact.performClick();
		PersonalActivity p2 = open(shadowOf(c).getNextStartedActivity());
		assertEquals("删除好友", p2.add.getText().toString());
		p2.add.performClick();
		waitFor(() -> "成功删除所选联系人".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(server.store.contacts.isEmpty());
		assertTrue(p2.isFinishing());
		assertTrue(c.isFinishing());

		// a person found with ContactAdd is deleted with no chat screen open
		server.call("userService/addContact.do", "contactid", "" + seeker.id, "userid", "" + etp.id);
		assertEquals(1, server.store.contacts.size());
		// With ChatActivity.ctx cleared, the delete finds no chat screen to close and only the
		// profile finishes.
		ChatActivity.ctx = null;
		// The ContactAdd screen and its hit row are still alive from the search above.
		hit.performClick();
		PersonalActivity p3 = open(shadowOf(a).getNextStartedActivity());
		assertEquals("删除好友", p3.add.getText().toString());
		p3.add.performClick();
		waitFor(p3::isFinishing);
		assertTrue(server.store.contacts.isEmpty());
	}

	@Test
	public void callOnlyForSomeoneSignedUpForOurJob() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "快乐公司", "123456");
		Store.User seeker = server.store.addUser(Store.User.SEEKER, "13900000002", "王小明", "123456");
		loginAs(etp);
		startMain();
		Init.chatid = String.valueOf(seeker.id);
		PersonalActivity p = open(null);
		// Without a sign-up the call button stays hidden.
		assertEquals(View.GONE, p.call.getVisibility());

		// Job 5 belongs to the logged-in company, and the seeker's sign-up for it makes the call
		// button visible.
		Store.Job j = new Store.Job();
		j.id = 5;
		j.etpid = etp.id;
		server.store.jobs.add(j);
		Store.Sign s = new Store.Sign();
		s.id = 1;
		s.userid = seeker.id;
		s.jobid = j.id;
		server.store.signs.add(s);
		PersonalActivity p2 = open(null);
		assertEquals(View.VISIBLE, p2.call.getVisibility());
		p2.call.performClick();
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The question is the sheet's caption, not a button, so only the confirm button can start
		// the call, which dials the seeker's phone.
		assertNull(findButton(sheet, "您确定要拨打电话吗？"));
		findButton(sheet, "确定").performClick();
		Intent call = shadowOf(p2).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());

		// With the server down, the profile shows a toast and closes itself.
		server.stop();
		PersonalActivity p3 = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		waitFor(p3::isFinishing);
		assertEquals("网络连接失败，请重试", ShadowToast.getTextOfLatestToast());
	}
}
