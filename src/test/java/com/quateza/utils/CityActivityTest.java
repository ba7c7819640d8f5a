/*
 * Tests the city picker opened from the main screen. A top-level entry without cities is taken at
 * once, while a province fills a second list whose rows finish the choice. Each choice is checked
 * in Config row 1 and on the main screen's city label.
 */
package com.quateza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CityActivityTest extends AppTestCase {

	private static CityActivity open(MainEtpActivity m) {
		m.findViewById(R.id.textView2).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		// Building from the started intent passes on whatever extras the main screen put in it.
		return Robolectric.buildActivity(CityActivity.class, i).setup().get();
	}

	private static View row(LinearLayout list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.textView1)).getText().toString())) {
				return v;
			}
		}
		// Failing here names the missing row instead of letting a null cause a later crash.
		throw new AssertionError("no row " + name);
	}

	private static void assertCity(MainEtpActivity m, int id, String name) {
		Config c = QuatezaDB.create(RuntimeEnvironment.getApplication(), "job.db").findById(1, Config.class);
		assertEquals(id, c.getCityid());
		assertEquals(name, c.getCityname());
		assertEquals(name, ((TextView) m.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void cityAtTopLevelIsTakenAtOnceProvinceListsItsCities() throws Exception {
		MainEtpActivity m = startMain();
		CityActivity a = open(m);
		LinearLayout top = (LinearLayout) a.findViewById(R.id.mother1);
		LinearLayout cities = (LinearLayout) a.findViewById(R.id.mother2);
		assertEquals(5, top.getChildCount());
		row(top, "上海市").performClick();
		assertTrue(a.isFinishing());
		// A direct pick closes the picker without ever filling the city list.
		assertEquals(0, cities.getChildCount());
		assertCity(m, 2, "上海市");

		CityActivity b = open(m);
		top = (LinearLayout) b.findViewById(R.id.mother1);
		cities = (LinearLayout) b.findViewById(R.id.mother2);
		row(top, "江苏省").performClick();
		// Choosing a second province replaces the first one's cities instead of adding to them,
		// which leaves exactly three rows.
		row(top, "浙江省").performClick();
		assertFalse(b.isFinishing());
		assertEquals(3, cities.getChildCount());
		row(cities, "杭州市");
		row(cities, "温州市");
		row(cities, "宁波市").performClick();
		assertTrue(b.isFinishing());
		assertCity(m, 32, "宁波市");
	}
}
