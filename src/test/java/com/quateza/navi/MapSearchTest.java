package com.quateza.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quateza.AppTestCase;
import com.quateza.jobEtp.R;
import com.quateza.utils.Init;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapSearchTest extends AppTestCase {

	@Test
	public void opensCentredOnDestinationWithOwnFix() {
		Init.lat_dest = 31.25;
		Init.lon_dest = 121.5;
		Init.lat_me = 0;
		MapSearch a = Robolectric.buildActivity(MapSearch.class).setup().get();
		MapView map = a.findViewById(R.id.bmapView);
		waitFor(() -> map.getOverlays().size() == 2);
		assertEquals(30.0, Init.lat_me, 1e-9);
		assertEquals(120.0, Init.lon_me, 1e-9);
		GeoPoint[] tapped = new GeoPoint[1];
		map.regMapTouchListner(new MKMapTouchListener() {
			public void onMapClick(GeoPoint p) {
				tapped[0] = p;
			}

			public void onMapDoubleClick(GeoPoint p) {
			}

			public void onMapLongClick(GeoPoint p) {
			}
		});
		map.performClick();
		assertEquals(31250000, tapped[0].getLatitudeE6());
		assertEquals(121500000, tapped[0].getLongitudeE6());
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
