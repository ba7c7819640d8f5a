/*
 * Robolectric tests of the chat screen against the JobServer that AppTestCase starts. Each test
 * adds users to server.store, saves one as the logged-in user, opens the main screen, and picks
 * the chat partner through Init.chatid and Init.chatname before building ChatActivity. Screens
 * that the app starts are not launched by Robolectric, so the tests build each one from the
 * recorded intent. Results are checked both on the views and in the server's store.
 */
package com.quateza.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.server.Store;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChatActivityTest extends AppTestCase {

	private ChatActivity openChat(Store.User with) {
		Init.chatid = String.valueOf(with.id);
		Init.chatname = with.name;
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// getTag() returns an Object, so the null check comes first; the wait ends once history
		// loading has finished, whether or not any rows came back.
		waitFor(() -> c.mother.getChildCount() == 0 || c.mother.getChildAt(0).getTag() == null
				|| !"loading".equals(c.mother.getChildAt(0).getTag()));
		return c;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static View last(LinearLayout l) {
		return l.getChildAt(l.getChildCount() - 1);
	}

	@Test
	public void twoAccountsChatThroughListAndHistory() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "快乐公司", "123456");
		Store.User seeker = server.store.addUser(Store.User.SEEKER, "13900000002", "小王", "123456");
		loginAs(etp);
		startMain();
		ChatActivity c = openChat(seeker);
		assertEquals("小王", c.title.getText().toString());

		// With an empty input, sending shows a toast and adds no row.
		c.send.performClick();
		assertEquals("请输入聊天内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, c.mother.getChildCount());

		c.content.setText("明天来上班");
		c.send.performClick();
		// The row appears at once with the sending text in its date field; the wait below ends
		// when the server reply replaces that text with the date the store recorded.
		View row = last(c.mother);
		assertEquals("正在发送...", text(row, R.id.textView2));
		assertEquals("明天来上班", text(row, R.id.textView1));
		assertEquals("快乐公司", text(row, R.id.textView3));
		assertEquals("", c.content.getText().toString());
		waitFor(() -> !server.store.chats.isEmpty() && text(row, R.id.textView2).equals(server.store.chats.get(0).riqi));
		assertEquals("明天来上班", server.store.chats.get(0).msg);

		// an older talk with someone else shows its date, today's its time
		Store.User other = server.store.addUser(Store.User.SEEKER, "13900000003", "老李", "123456");
		Store.Chat old = new Store.Chat();
		old.id = 99;
		old.fromid = other.id;
		old.toid = seeker.id;
		// The "QuatezaIMG," prefix marks a picture, so the list shows the picture label instead of
		// the URL.
		old.msg = "QuatezaIMG,http://x/y.png";
		old.riqi = "2020-03-04 05:06:07";
		server.store.chats.add(0, old);

		loginAs(seeker);
		MainEtpActivity m = startMain();
		m.findViewById(R.id.tab3).performClick();
		// There is one row per partner; the partner with today's message is expected on top, even
		// though the old chat comes first in the store.
		waitFor(() -> MainEtpActivity.mother2.getChildCount() == 2);
		View top = MainEtpActivity.mother2.getChildAt(0);
		assertEquals("快乐公司", text(top, R.id.textView1));
		assertEquals("明天来上班", text(top, R.id.TextView01));
		assertEquals(server.store.chats.get(1).riqi.substring(11, 16), text(top, R.id.textView2));
		View second = MainEtpActivity.mother2.getChildAt(1);
		assertEquals("老李", text(second, R.id.textView1));
		assertEquals("[图片]", text(second, R.id.TextView01));
		assertEquals("2020-03-04", text(second, R.id.textView2));

		// Tapping the row sets Init.chatid to the partner and starts ChatActivity, which the test
		// then builds from that intent.
		top.performClick();
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(etp.id), Init.chatid);
		ChatActivity c2 = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		waitFor(() -> c2.mother.getChildCount() == 1 && c2.mother.getChildAt(0).getTag() != null
				&& !"loading".equals(c2.mother.getChildAt(0).getTag()));
		View msg = c2.mother.getChildAt(0);
		assertEquals("明天来上班", text(msg, R.id.textView1));
		assertEquals("快乐公司", text(msg, R.id.textView3));

		// long-press copies the text; the partner's avatar opens the profile
		msg.performLongClick();
		// clickSheetItem taps the ActionSheet button that the long press opened.
		clickSheetItem("复制文本内容");
		assertEquals("已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
		ClipboardManager cb = (ClipboardManager) c2.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天来上班", cb.getText().toString());
		msg.findViewById(R.id.imageView1).performClick();
		assertEquals(PersonalActivity.class.getName(),
				shadowOf(c2).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void imageFromAlbumUploadsAndOpensPreviewThatSaves() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "快乐公司", "123456");
		Store.User seeker = server.store.addUser(Store.User.SEEKER, "13900000002", "小王", "123456");
		loginAs(etp);
		startMain();
		ChatActivity c = openChat(seeker);
		c.img.performClick();
		// The image button asks for a picture with ACTION_GET_CONTENT; the test answers through
		// receiveResult with a content URI.
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The URI is served the bytes of the app's logo, read by a path relative to the project
		// directory.
		shadowOf(c.getContentResolver()).registerInputStream(photo,
				new ByteArrayInputStream(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable/logo.png"))));
		shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		View row = last(c.mother);
		TextView date = row.findViewById(R.id.textView2);
		List<String> shown = new ArrayList<String>();
		// Every text the date field shows is recorded, because the progress steps have already
		// passed by the time the wait ends.
		date.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int d) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int d) {
				shown.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		assertEquals("正在发送...", date.getText().toString());
		waitFor(() -> !server.store.chats.isEmpty() && date.getText().toString().equals(server.store.chats.get(0).riqi));
		assertTrue(shown.contains("正在发送...100%"));
		assertTrue(((ImageView) row.findViewById(R.id.imageView2)).getDrawable() instanceof BitmapDrawable);
		String msg = server.store.chats.get(0).msg;
		// The stored message is the prefix plus a URL in which "/api/" of the base URL becomes
		// "/files/".
		assertTrue(msg.startsWith("QuatezaIMG," + server.baseUrl().replace("/api/", "/files/")));
		String url = msg.substring("QuatezaIMG,".length());

		ChatActivity c2 = openChat(seeker);
		// The reopened chat loads the picture message from history as its first row.
		View img = c2.mother.getChildAt(0).findViewById(R.id.imageView2);
		img.performClick();
		assertEquals(url, Init.url);
		Intent next = shadowOf(c2).getNextStartedActivity();
		assertEquals(Preview.class.getName(), next.getComponent().getClassName());
		Preview p = Robolectric.buildActivity(Preview.class, next).setup().get();
		p.save.performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已经保存到 "));
		// The toast text after its prefix is the saved path, and the saved file must equal, byte
		// for byte, the server's file named by the URL's last segment.
		File saved = new File(ShadowToast.getTextOfLatestToast().toString().substring("已经保存到 ".length()));
		byte[] served = Files.readAllBytes(server.filesDir().resolve(url.substring(url.lastIndexOf('/') + 1)));
		assertTrue(Arrays.equals(served, Files.readAllBytes(saved.toPath())));

		// A URL with no file behind it must end in the download failure toast.
		Init.url = server.fileUrl("missing.png");
		Preview p2 = Robolectric.buildActivity(Preview.class).setup().get();
		p2.save.performClick();
		waitFor(() -> "下载失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void pushedMessageJoinsOpenChatAndBackShowsUnread() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "快乐公司", "123456");
		Store.User seeker = server.store.addUser(Store.User.SEEKER, "13900000002", "小王", "123456");
		loginAs(etp);
		startMain();
		ChatActivity c = openChat(seeker);
		// recive adds a row to the open chat at once, showing the given name, date and text.
		ChatActivity.recive("小王", "2024-05-06 07:08:09", "在吗", "");
		View row = last(c.mother);
		assertEquals("在吗", text(row, R.id.textView1));
		assertEquals("小王", text(row, R.id.textView3));
		assertEquals("2024-05-06 07:08:09", text(row, R.id.textView2));
		String url = server.fileUrl("p.png");
		// Pushed picture messages use "QuatezaIMG&" as the prefix, not the "QuatezaIMG," that
		// stored ones use.
		ChatActivity.recive("小王", "2024-05-06 07:09:00", "QuatezaIMG&" + url, "");
		last(c.mother).findViewById(R.id.imageView2).performClick();
		assertEquals(url, Init.url);
		assertEquals(Preview.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// setBack writes Init.mount into the back button's label.
		Init.mount = 3;
		ChatActivity.setBack();
		assertEquals("返回(3)", c.back.getText().toString());
	}

	@Test
	public void badRepliesAndNoServer() throws Exception {
		Store.User etp = server.store.addUser(Store.User.ETP, "13800000001", "快乐公司", "123456");
		loginAs(etp);
		startMain();
		// an addressee the server does not know: the reply is "fail"
		Init.chatid = "42";
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class).setup().get();
		waitFor(() -> c.mother.getChildCount() == 0);
		c.content.setText("你好");
		c.send.performClick();
		waitFor(() -> "数据异常，请联系客服".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(server.store.chats.isEmpty());

		// With the server down, the placeholder row's tag goes to "fail"; a tap retries at once,
		// setting "loading", and it fails again.
		server.stop();
		ChatActivity c2 = Robolectric.buildActivity(ChatActivity.class).setup().get();
		View placeholder = c2.mother.getChildAt(0);
		waitFor(() -> "fail".equals(placeholder.getTag()));
		placeholder.performClick();
		assertEquals("loading", placeholder.getTag());
		waitFor(() -> "fail".equals(placeholder.getTag()));
	}
}
