/*
 * Checks that the area picker lists the sub-areas of a previously saved city, with an unrestricted
 * entry as the first row, tags each row with its id and name, and closes when a row is tapped.
 */
package com.quateza.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZoneActivityTest extends AppTestCase {

	@Test
	public void listsAreasOfSavedCity() throws Exception {
		// The city is saved before setup(), so the rows that are built while the activity is
		// created come from city 52.
		com.quateza.utils.ZoneActivityTest.saveCity(52, "深圳市");
		ZoneActivity a = Robolectric.buildActivity(ZoneActivity.class).setup().get();
		assertEquals("选择区域", ((TextView) a.findViewById(R.id.textView1)).getText().toString());
		LinearLayout mother = a.findViewById(R.id.mother);
		String[] names = { "不限", "福田区", "罗湖区", "南山区" };
		assertEquals(names.length, mother.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) mother.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
		}
		// A row's tag is the area id and name joined by a comma, so row 3 reads 5203,南山区.
		assertEquals("5203,南山区", mother.getChildAt(3).getTag());
		mother.getChildAt(3).performClick();
		assertTrue(a.isFinishing());
	}
}
