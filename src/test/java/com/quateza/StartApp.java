/*
 * Unlike the AppTestCase tests, this starts no server of its own and resets no Init state. It
 * points Init.ip at the address given, drives LoadActivity, builds MainEtpActivity from the intent
 * that LoadActivity starts, and prints the text of every visible view.
 */
package com.quateza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateza.load.LoadActivity;
import com.quateza.utils.Init;
import com.quateza.utils.MainEtpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric against a running server (setting app.server, e.g.
 * http://127.0.0.1:8888/job/api/), follows LoadActivity to the main screen and prints what it
 * shows. Run: mvn -B -q test -Dtest=StartApp -Dapp.server=http://127.0.0.1:8888/job/api/
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Init.ip = System.getProperty("app.server", "http://127.0.0.1:8888/job/api/");
		System.out.println("server: " + Init.ip);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// The one-element array lets the lambda store the intent it finds, since a captured local
		// variable must be effectively final.
		Intent[] next = new Intent[1];
		// The wait ends either when an activity is started or when LoadActivity finishes without
		// starting one. In the second case next[0] stays null, and the latest toast tells why.
		AppTestCase.waitFor(() -> (next[0] = shadowOf(load).getNextStartedActivity()) != null || load.isFinishing());
		if (next[0] == null) {
			throw new AssertionError("the app did not reach the main screen: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		MainEtpActivity main = Robolectric.buildActivity(MainEtpActivity.class, next[0]).setup().get();
		// The first row's tag goes through String.valueOf, so an untagged row gives "null" and
		// counts as loaded, the same as an empty list.
		AppTestCase.waitFor(() -> MainEtpActivity.mother.getChildCount() == 0
				|| !"loading".equals(String.valueOf(MainEtpActivity.mother.getChildAt(0).getTag())));
		System.out.println("main screen shows:");
		print(main.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A hidden view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
