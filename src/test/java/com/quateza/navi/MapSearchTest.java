/*
 * Checks that the map screen centres on Init's destination, puts one marker there and one at the
 * device's own fix, and closes on back. Coordinates are compared in the E6 form that GeoPoint
 * uses, which is degrees times one million. The helpers read private fields of the map classes
 * through reflection, because the classes expose no getters for them.
 */
package com.quateza.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.utils.Init;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapSearchTest extends AppTestCase {

	/** A field the map stand-in keeps to itself (the app reads none of them back). */
	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> c, Object o, String name) throws Exception {
		// getDeclaredField only finds fields declared on c itself, so c must be the declaring
		// class, ItemizedOverlay or MapController, not the runtime class of o.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static void assertMarker(MapView map, int index, String title, int latE6, int lonE6) throws Exception {
		// Each overlay must hold exactly one item, whose title and point are compared.
		List<OverlayItem> items = field(ItemizedOverlay.class, map.getOverlays().get(index), "items");
		assertEquals(1, items.size());
		assertEquals(title, items.get(0).getTitle());
		assertEquals(latE6, items.get(0).getPoint().getLatitudeE6());
		assertEquals(lonE6, items.get(0).getPoint().getLongitudeE6());
	}

	@Test
	public void opensCentredOnDestinationWithOwnFix() throws Exception {
		Init.lat_dest = 31.25;
		Init.lon_dest = 121.5;
		// lat_me starts at 0, so the later check shows that the screen wrote the received fix,
		// 30.0, into Init.lat_me.
		Init.lat_me = 0;
		MapSearch a = Robolectric.buildActivity(MapSearch.class).setup().get();
		MapView map = a.findViewById(R.id.bmapView);
		// The overlays are added asynchronously, so the test waits until both are present.
		waitFor(() -> map.getOverlays().size() == 2);
		GeoPoint centre = field(MapController.class, map.getController(), "center");
		// 31.25 degrees becomes 31250000 in E6 units, and 121.5 becomes 121500000.
		assertEquals(31250000, centre.getLatitudeE6());
		assertEquals(121500000, centre.getLongitudeE6());
		assertMarker(map, 0, "目的地", 31250000, 121500000);
		// The own-position marker sits at 30 and 120 degrees, in E6 form.
		assertMarker(map, 1, "我的位置", 30000000, 120000000);
		assertEquals(30.0, Init.lat_me, 1e-9);
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
