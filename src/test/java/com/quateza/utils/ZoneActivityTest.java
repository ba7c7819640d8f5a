/*
 * Tests the area picker, which lists the areas of the city saved in Config row 1, and the toast it
 * shows when no city is saved. saveCity writes that city directly, so the picker can be opened
 * without going through the city screen.
 */
package com.quateza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.model.Config;
import com.quateza.permobile.QuatezaDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ZoneActivityTest extends AppTestCase {

	/** Saves the city as CityActivity does. */
	public static void saveCity(int id, String name) throws Exception {
		// The database is installed first so that row 1 can be read and updated.
		installDb();
		QuatezaDB db = QuatezaDB.create(RuntimeEnvironment.getApplication(), "job.db");
		Config c = db.findById(1, Config.class);
		c.setCityid(id);
		c.setCityname(name);
		db.update(c);
	}

	@Test
	public void listsAreasOfSavedCity() throws Exception {
		saveCity(31, "杭州市");
		startMain();
		ZoneActivity a = Robolectric.buildActivity(ZoneActivity.class).setup().get();
		LinearLayout mother = a.findViewById(R.id.mother);
		String[] names = { "全市", "上城区", "拱墅区", "西湖区" };
		// The list starts with a whole-city entry, followed by the city's three areas.
		assertEquals(names.length, mother.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) mother.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
		}
		// Each area row carries a numeric tag; the fourth row here has 3103.
		assertEquals(3103, mother.getChildAt(3).getTag());
		mother.getChildAt(3).performClick();
		assertTrue(a.isFinishing());

		ZoneActivity b = Robolectric.buildActivity(ZoneActivity.class).setup().get();
		// button1 closes the picker and opens the city screen to choose another city.
		b.findViewById(R.id.button1).performClick();
		assertTrue(b.isFinishing());
		assertEquals(CityActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noSavedCityToasts() throws Exception {
		startMain();
		ZoneActivity a = Robolectric.buildActivity(ZoneActivity.class).setup().get();
		assertEquals("没有定位您当前的城市，请重启尝试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.mother)).getChildCount());
	}
}
