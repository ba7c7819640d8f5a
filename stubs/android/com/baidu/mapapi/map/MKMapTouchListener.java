// Stand-in for the Baidu map SDK's MKMapTouchListener: what MapView.regMapTouchListner reports.
// The stand-in MapView delivers single taps (onMapClick) only.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {
	void onMapClick(GeoPoint point);

	void onMapDoubleClick(GeoPoint point);

	void onMapLongClick(GeoPoint point);
}
